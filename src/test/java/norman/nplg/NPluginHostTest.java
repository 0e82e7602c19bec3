package norman.nplg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class NPluginHostTest {
   private final List<String> calls = new ArrayList<String>();
   private NPluginHost host = new NPluginHost("Configuration editor");

   @After
   public void disposeHost() {
      host.removeWindowListener(host);
      host.dispose();
   }

   private RecordingPlugin plugin(String name, int loadOrder, int width, int height) {
      return new RecordingPlugin(name, loadOrder, new Dimension(width, height), calls);
   }

   @Test
   public void pluginsAreKeptInLoadOrderAndEqualOrdersInArrivalOrder() {
      RecordingPlugin a = plugin("a", 3, 300, 200);
      RecordingPlugin b = plugin("b", 1, 250, 260);
      RecordingPlugin c = plugin("c", 3, 10, 10);
      RecordingPlugin d = plugin("d", 2, 10, 10);
      host.addPlugin(a);
      host.addPlugin(b);
      host.addPlugin(c);
      host.addPlugin(d);
      assertEquals(4, host.getNumberOfPlugins());
      assertSame(b, host.getPlugin(0));
      assertSame(d, host.getPlugin(1));
      assertSame(a, host.getPlugin(2));
      assertSame(c, host.getPlugin(3));

      assertFalse(host.getModified());
      c.modified = true;
      assertTrue(host.getModified());

      Dimension size = host.getPreferredSize();
      assertEquals(260, size.height);
      assertEquals(300 + host.iconPanel.getSize().width + host.buttonPanel.getPreferredSize().width,
                   size.width);
   }
}
