package com.ixvitix.api.server.file.event;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

/** File change events by path: a broker flushed by its flusher thread, listeners of one path through a proxy. */
class DefaultFileChangeEventBrokerTest {

  @Test
  void listenersOfAPathAndOfItsParentHearPostedChanges() throws Exception {
    DefaultFileChangeEventBroker broker = new DefaultFileChangeEventBroker();
    FileChangeEventBrokerFlusher flusher = new FileChangeEventBrokerFlusher(broker, "test");
    List<String> heard = new CopyOnWriteArrayList<>();
    SinglePathFileChangeProxy clip = new SinglePathFileChangeProxy("/ixvitix/media/clips/a.mov", broker);
    FileChangeListener clipListener = ev -> heard.add("clip " + ev.getPath());
    clip.addFileChangeListener(clipListener);
    broker.addFileChangeListener("/ixvitix/media/clips", ev -> heard.add("folder " + ev.getPath()));
    broker.addFileChangeListener(ev -> heard.add("all " + ev.getPath()));
    // a file changes and so does its folder; a path posted twice before a flush is heard once
    broker.postFileChange("/ixvitix/media/clips/a.mov");
    broker.postFileChange("/ixvitix/media/clips");
    broker.postFileChange("/ixvitix/media/clips/a.mov");
    flusher.start();
    try {
      assertTrue(await(() -> heard.size() == 4));
      Thread.sleep(250);
      assertEquals(List.of("folder /ixvitix/media/clips", "all /ixvitix/media/clips",
          "clip /ixvitix/media/clips/a.mov", "all /ixvitix/media/clips/a.mov"), heard);

      heard.clear();
      clip.removeFileChangeListener(clipListener);
      broker.postFileChange("/ixvitix/media/clips/a.mov");
      assertTrue(await(() -> heard.equals(List.of("all /ixvitix/media/clips/a.mov"))), heard::toString);
    } finally {
      flusher.stop();
    }
  }
}
