/*
 * Stand-in for the CoffeeTable.Grid library, an outside AWT library that no
 * registry serves. It holds only the members this project calls.
 */
package CoffeeTable.Grid;

import java.util.EventObject;

/**
 * Event sent by a grid; its source is the grid.
 */
public class GridEvent extends EventObject {
   public GridEvent(Object source) {
      super(source);
   }
}
