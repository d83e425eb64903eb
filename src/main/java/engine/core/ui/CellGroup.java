package engine.core.ui;

import engine.core.data.SkillItem;

import game.GameUtil;
import game.equip.EquipItem;
import game.equip.EquipTable;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A layer of a screen: a grid of focusable cells (cells[row][col], xsize columns by ysize rows)
 * with a cursor (row, col), plus decorations drawn with it. A grid filled from a table keeps one
 * ItemCell per entry in items and shows ysize rows of them from row ypos in its cells.
 */
public class CellGroup {
    public GridCell[][] cells;
    public int row;
    public int col;
    /** Whether the cursor may enter this layer from the one above. */
    public boolean enabled = true;
    /** One cell per entry of the filled table; null until fill. */
    public GridCell[] items;
    public GridCell[] decorations;
    public GridCell[] marks;
    public GridCell header;
    public GridCell scrollBar;
    public int xsize;
    public int ysize;
    /** The first item row shown. */
    public int ypos;
    private int index;
    private int added;
    private int extraCount;
    private Image scrollThumb;

    public CellGroup(int index, int xsize, int ysize, int decorCapacity) {
        this.index = index;
        this.xsize = xsize;
        this.ysize = ysize;
        cells = new GridCell[ysize][xsize];
        decorations = new GridCell[decorCapacity];
    }

    /** Puts the cell at the next free grid position, row by row. */
    public GridCell add(GridCell cell) {
        int n = added++;
        return place(cell, n / xsize, n % xsize);
    }

    public GridCell place(GridCell cell, int row, int col) {
        cells[row][col] = cell;
        cell.layerIndex = index;
        cell.row = row;
        cell.column = col;
        return cell;
    }

    /** Adds a cell the cursor never rests on, drawn under the grid. */
    public GridCell addDecoration(GridCell cell) {
        if (extraCount == decorations.length) {
            GridCell[] more = new GridCell[extraCount + 4];
            System.arraycopy(decorations, 0, more, 0, extraCount);
            decorations = more;
        }
        decorations[extraCount++] = cell;
        return cell;
    }

    /** The bar (element id of group) beside the grid, with the thumb image res showing ypos. */
    public void addScrollBar(int group, int id, String res) {
        scrollBar = new GridCell(group, id);
        scrollThumb = GameUtil.loadImage(res);
    }

    /** Puts the cursor on the first cell, the first cell of the grid being the one focused. */
    public void layout() {
        row = 0;
        col = 0;
        if (cells[0][0] == null) moveRight();
    }

    /**
     * Makes one ItemCell per value of table (SkillItem values; null empties the grid), shaped
     * like cell [0][0], and shows them. keepPos keeps the scroll row, else the list starts at
     * its top; showCounts tells whether the cells show the owned count.
     */
    public void fill(Hashtable table, boolean keepPos, boolean showCounts) {
        GridCell template = cells[0][0];
        items = new GridCell[table == null ? 0 : table.size()];
        if (table != null) {
            int n = 0;
            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                ItemCell cell = new ItemCell(template.group, template.id, (SkillItem) e.nextElement());
                cell.showCount = showCounts;
                items[n++] = cell;
            }
        }
        if (!keepPos) {
            ypos = 0;
        }
        int last = rowCount() - ysize;
        if (ypos > last) ypos = last < 0 ? 0 : last;
        refresh();
    }

    /** Binds the items of rows ypos.. to the grid cells; positions past the end are empty. */
    public void refresh() {
        for (int r = 0; r < ysize; r++) {
            for (int c = 0; c < xsize; c++) {
                if (!(cells[r][c] instanceof ItemCell)) continue;
                int k = (ypos + r) * xsize + c;
                ItemCell cell = (ItemCell) cells[r][c];
                if (items != null && k < items.length) {
                    cell.setItem(((ItemCell) items[k]).getItem());
                    cell.image = items[k].image;
                    cell.showCount = ((ItemCell) items[k]).showCount;
                } else {
                    cell.setItem(null);
                    cell.image = null;
                }
            }
        }
    }

    private int rowCount() {
        return items == null ? 0 : (items.length + xsize - 1) / xsize;
    }

    /** Fills the rows with the names of the main (0) or side (1) tasks taken, the cursor on the first. */
    public void setSelectedRow(int list) {
        EquipItem[] tasks = list == 0 ? EquipTable.primaryItems : EquipTable.secondaryItems;
        int n = 0;
        for (int i = 0; tasks != null && i < tasks.length && n < ysize; i++) {
            if (tasks[i].type != 0 && cells[n][0] instanceof TextBox) {
                ((TextBox) cells[n++][0]).setText(tasks[i].getName());
            }
        }
        for (; n < ysize; n++) {
            if (cells[n][0] instanceof TextBox) ((TextBox) cells[n][0]).setText(null);
        }
        row = 0;
        col = 0;
    }

    /** Moves the cursor up a row, scrolling a filled list at its top; false at the edge. */
    public boolean moveUp() {
        for (int r = row - 1; r >= 0; r--) {
            if (enterRow(r)) return true;
        }
        if (items != null && ypos > 0) {
            ypos--;
            refresh();
            return true;
        }
        return false;
    }

    /** Moves the cursor down a row, scrolling a filled list at its bottom; false at the edge. */
    public boolean moveDown() {
        for (int r = row + 1; r < ysize; r++) {
            if (enterRow(r)) return true;
        }
        if (items != null && ypos + ysize < rowCount()) {
            ypos++;
            refresh();
            return true;
        }
        return false;
    }

    /** Puts the cursor on row r at the nearest cell left of (or at) col, else the first one. */
    private boolean enterRow(int r) {
        for (int c = col; c >= 0; c--) {
            if (cells[r][c] != null) {
                row = r;
                col = c;
                return true;
            }
        }
        for (int c = col + 1; c < xsize; c++) {
            if (cells[r][c] != null) {
                row = r;
                col = c;
                return true;
            }
        }
        return false;
    }

    public void moveLeft() {
        for (int c = col - 1; c >= 0; c--) {
            if (cells[row][c] != null) {
                col = c;
                return;
            }
        }
    }

    public void moveRight() {
        for (int c = col + 1; c < xsize; c++) {
            if (cells[row][c] != null) {
                col = c;
                return;
            }
        }
    }

    public void render(Graphics g) {
        for (int i = 0; i < extraCount; i++) {
            if (decorations != null && decorations[i] != null) decorations[i].paint(g);
        }
        if (cells != null) {
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    if (cells[r][c] != null) cells[r][c].paint(g);
                }
            }
        }
        if (scrollBar != null) {
            scrollBar.paint(g);
            int rows = rowCount();
            Bounds b = scrollBar.bounds;
            int travel = b.getHeight() - scrollThumb.getHeight();
            int y = b.getY() + (rows > ysize ? travel * ypos / (rows - ysize) : 0);
            g.drawImage(scrollThumb, b.getX(), y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
