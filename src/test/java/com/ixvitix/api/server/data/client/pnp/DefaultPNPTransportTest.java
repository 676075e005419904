/*
 * Sends PNP messages to the StandInServer's echo handler and checks that the reply carries back
 * the same id, handler and payload. It also checks that a registered handler receives messages for
 * its name, and that an unknown handler name comes back as an error message.
 */
package com.ixvitix.api.server.data.client.pnp;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.pnp.generated.PNPCore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** PNP messages with the stand-in, whose "echo" handler answers in kind. */
class DefaultPNPTransportTest {

  @Test
  void sendsAndWaitsReceivesByHandlerAndGetsServerErrors() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      PNPTransport transport = standIn.connected().getPNPTransport();
      // The reply carries back request id 41, the echo handler name and the payload unchanged.
      PNPMessage reply = transport.sendMessageAndWait(new PNPMessage("echo", 41, "ping", new byte[] {1, 2, 3}), 3000);
      assertEquals(41, reply.getHeader().getId());
      assertEquals("echo", reply.getHeader().getHandler());
      assertArrayEquals(new byte[] {1, 2, 3}, reply.getPayload());

      BlockingQueue<PNPMessage> received = new LinkedBlockingQueue<>();
      // Messages for the handler name echo are delivered to this handler's handle method, which
      // queues them for the test.
      transport.registerHandler(new PNPHandler() {
        public void handle(PNPMessage message) {
          received.add(message);
        }

        public String getHandler() {
          return "echo";
        }

        public PNPCore.PNPHeader.Builder newHeaderBuilder() {
          return PNPCore.PNPHeader.newBuilder().setHandler("echo");
        }

        public long getNextId() {
          return PNPIDGenerator.getInstance().getNextId();
        }
      });
      // sendMessage returns without waiting; the echoed message reaches the handler and is picked
      // up by the poll below.
      transport.sendMessage(new PNPMessage("echo", 42, "", new byte[] {4}));
      assertEquals(42, received.poll(3, TimeUnit.SECONDS).getHeader().getId());

      // An unknown handler name yields a message from the error handler, whose text names the
      // unknown handler.
      PNPMessage error = transport.sendMessageAndWait(new PNPMessage("nosuch", 43, "", new byte[0]), 3000);
      assertEquals("error", error.getHeader().getHandler());
      assertTrue(error.getHeader().getMessage().contains("nosuch"));
    }
  }
}
