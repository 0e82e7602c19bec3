/*
 * Stand-in for the CoffeeTable.Grid library, an outside AWT library that no
 * registry serves. It holds only the members this project calls.
 */
package CoffeeTable.Grid;

import java.util.EventListener;

/**
 * Listener told when the selection of a grid changes.
 */
public interface GridListener extends EventListener {
   void gridSelChanged(GridEvent e);
}
