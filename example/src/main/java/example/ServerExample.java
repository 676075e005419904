/*
 * Example: a short program a caller of the library writes. It connects to a media server, prints
 * its info, reads its control model, sets one value, reads it back from the server and disconnects.
 * Run it against the stand-in media server with: bash example/run.sh
 * Arguments: host [textPort dataPort [attributePath value]]
 */
package example;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.event.DefaultControlEventBroker;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.StaticServerAddress;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.impl.DefaultServerConnectionSource;
import com.ixvitix.api.server.model.control.ServerControlTreeBuilder;
import com.ixvitix.api.server.synchronize.ChangeSender;
import com.ixvitix.api.server.version.ClientInfo;

public final class ServerExample {

  public static void main(String[] args) throws Exception {
    // Ports are read only when both are given (three or more arguments), and the attribute path
    // and value only when both are given (five or more), so a run with just a host and one port
    // keeps both default ports.
    String host = args.length > 0 ? args[0] : "127.0.0.1";
    int textPort = args.length > 2 ? Integer.parseInt(args[1]) : ServerAddress.DEFAULT_TEXT_PORT;
    int dataPort = args.length > 2 ? Integer.parseInt(args[2]) : ServerAddress.DEFAULT_DATA_PORT;
    String path = args.length > 4 ? args[3] : "layer1.composition.intensity";
    String value = args.length > 4 ? args[4] : "0.5";

    ServerConnection connection = new DefaultServerConnectionSource(ClientInfo.API_CLIENT_INFO)
        .getConnection(new StaticServerAddress(host, textPort, dataPort));
    // From here on, destroy in the finally block runs whether connect, a model read or the change
    // fails.
    try {
      connection.connect();
      ServerInfo info = connection.getServerInfo();
      System.out.println("Connected to [" + info.getName() + "] release " + info.getServerReleaseVersion()
          + ", protocol " + info.getServerProtocolVersion() + ", MAC addresses " + info.getMacAddresses());

      SimpleControlTree model = readModel(connection);
      // Each top-level object is printed with its description and the names of its direct
      // children.
      for (String object : model.getChildNames()) {
        System.out.println("  " + object + " (" + model.getChild(object).getDescription() + "): controls "
            + model.getChild(object).getChildNames());
      }

      // The raw cast lets the value the converter parses from the string be handed back to
      // setValues without knowing the attribute's value type.
      @SuppressWarnings({"unchecked", "rawtypes"})
      ControlAttribute<java.io.Serializable> attribute = (ControlAttribute) model.resolveAttribute(path);
      System.out.println(path + " = " + attribute.getConverter().convertToString(attribute.getValues()) + ", setting " + value);
      // The sender works on this connection and this model; it is started before setValues and
      // stopped after it, so the change is made while it runs.
      ChangeSender sender = new ChangeSender(connection, model);
      sender.start();
      attribute.setValues(attribute.getConverter().convertFromString(value));
      sender.stop();

      // A second, freshly built tree is read so the printed value is the one the server reports,
      // not the one just set in the local model.
      ControlAttribute<?> readBack = readModel(connection).resolveAttribute(path);
      System.out.println(path + " on the server = " + readBack.getValue());
    } finally {
      connection.destroy();
    }
  }

  private static SimpleControlTree readModel(ServerConnection connection) throws Exception {
    SimpleControlTree model = new SimpleControlTree("server");
    // The broker is set before the tree is built, since items created later, as in
    // SimpleControlCollection.getItem, get a child broker only when their parent already has one.
    model.setEventBroker(new DefaultControlEventBroker(model));
    new ServerControlTreeBuilder(connection).buildControlTree(model);
    return model;
  }
}
