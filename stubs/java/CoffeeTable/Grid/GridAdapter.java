/*
 * Stand-in for the CoffeeTable.Grid library, an outside AWT library that no
 * registry serves. It holds only the members this project calls.
 */
package CoffeeTable.Grid;

/**
 * Empty implementation of GridListener.
 */
public class GridAdapter implements GridListener {
   public void gridSelChanged(GridEvent e) {}
}
