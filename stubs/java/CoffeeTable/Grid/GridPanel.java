/*
 * Stand-in for the CoffeeTable.Grid library, an outside AWT library that no
 * registry serves. It holds only the members this project calls.
 */
package CoffeeTable.Grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Grid of cells. Rows and columns count from 1; row 0 and column 0 are the
 * headers. Subclasses draw the cells by overriding drawCell.
 */
public class GridPanel extends Panel {
   private static final int DEFAULT_COL_WIDTH = 100;
   private static final int DEFAULT_ROW_HEIGHT = 20;

   private int numCols = 1;
   private int colHeaderHeight = DEFAULT_ROW_HEIGHT;
   private int rowHeaderWidth = DEFAULT_COL_WIDTH;
   private boolean autoResizeColumns = false;
   private Point cellInset = new Point(0, 0);
   private int selectedRow = -1;
   // One Object[numCols] per row, and one Integer height per row
   private Vector rows = new Vector();
   private Vector rowHeights = new Vector();
   private Vector listeners = new Vector();

   public GridPanel() {
      addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            int row = rowAt(e.getY());
            if (row > 0) {
               selectRow(row, true);
            }
         }
      });
   }

   /** Kept for callers; this grid has no flags. */
   public void setFlags(int flags) {}

   /** Kept for callers; this grid needs no scrollbars. */
   public void setHScrollbarDisplayPolicy(int policy) {}

   public void setColHeaderHeight(int height, boolean repaint) {
      colHeaderHeight = height;
      if (repaint) {
         repaint();
      }
   }

   public void setRowHeaderWidth(int width, boolean repaint) {
      rowHeaderWidth = width;
      if (repaint) {
         repaint();
      }
   }

   public void setNumCols(int cols) {
      numCols = cols;
   }

   public void setCellInset(Point inset) {
      cellInset = inset;
   }

   public Point getCellInset() {
      return cellInset;
   }

   public void setAutoResizeColumns(boolean autoResize) {
      autoResizeColumns = autoResize;
   }

   public void addGridListener(GridListener listener) {
      listeners.addElement(listener);
   }

   /** Inserts an empty row, so that it becomes row number row. */
   public void insertRow(int row) {
      rows.insertElementAt(new Object[numCols], row - 1);
      rowHeights.insertElementAt(Integer.valueOf(DEFAULT_ROW_HEIGHT), row - 1);
   }

   public void setCellData(int col, int row, Object data, boolean repaint) {
      ((Object[]) rows.elementAt(row - 1))[col - 1] = data;
      if (repaint) {
         repaint();
      }
   }

   /** Returns the data of a cell; null where empty or out of range. */
   public Object getCellData(int col, int row) {
      if (row < 1 || row > rows.size() || col < 1 || col > numCols) {
         return null;
      }
      return ((Object[]) rows.elementAt(row - 1))[col - 1];
   }

   public void setRowHeight(int row, int height, boolean repaint, boolean notify) {
      rowHeights.setElementAt(Integer.valueOf(height), row - 1);
      if (repaint) {
         repaint();
      }
   }

   /** Columns fill the panel's width when auto-resize is on and the panel is wider. */
   public int getColWidth(int col) {
      int spare = getWidth() - rowHeaderWidth;
      if (autoResizeColumns && spare > numCols * DEFAULT_COL_WIDTH) {
         return spare / numCols;
      }
      return DEFAULT_COL_WIDTH;
   }

   /** Selects a row; with notify the listeners are told. */
   public void selectRow(int row, boolean notify) {
      selectedRow = row;
      repaint();
      if (notify) {
         GridEvent e = new GridEvent(this);
         for (int i = 0; i < listeners.size(); i++) {
            ((GridListener) listeners.elementAt(i)).gridSelChanged(e);
         }
      }
   }

   /** Returns the selected row, or -1 when none is. */
   public int getFirstSelectedRow() {
      return selectedRow;
   }

   public Color getHighlightColor() {
      return SystemColor.textHighlight;
   }

   public Color getHighlightTextColor() {
      return SystemColor.textHighlightText;
   }

   public Color getGridBackground() {
      return getBackground();
   }

   public Color getGridTextColor() {
      return getForeground();
   }

   public Dimension getPreferredSize() {
      int height = colHeaderHeight;
      for (int i = 0; i < rowHeights.size(); i++) {
         height += ((Integer) rowHeights.elementAt(i)).intValue();
      }
      return new Dimension(rowHeaderWidth + numCols * DEFAULT_COL_WIDTH, height);
   }

   /** Draws one cell; subclasses override it. */
   public void drawCell(Graphics g, Point cell, Rectangle r, boolean highlight) {}

   public void paint(Graphics g) {
      int y = colHeaderHeight;
      for (int row = 1; row <= rows.size(); row++) {
         int height = ((Integer) rowHeights.elementAt(row - 1)).intValue();
         int x = rowHeaderWidth;
         for (int col = 1; col <= numCols; col++) {
            int width = getColWidth(col);
            drawCell(g, new Point(col, row), new Rectangle(x, y, width, height), row == selectedRow);
            x += width;
         }
         y += height;
      }
   }

   // Row at a y position, 0 for the header and -1 below the last row
   private int rowAt(int y) {
      int bottom = colHeaderHeight;
      if (y < bottom) {
         return 0;
      }
      for (int row = 1; row <= rows.size(); row++) {
         bottom += ((Integer) rowHeights.elementAt(row - 1)).intValue();
         if (y < bottom) {
            return row;
         }
      }
      return -1;
   }
}
