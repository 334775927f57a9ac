/*
 * Integer geometry that turns a screen size into the rectangles used by the two Jobs screens.
 * selection and menu each center a modal inside an 8px margin, remove a title band and padding,
 * then carve the rest into panels returned as a Selection or Menu record of Rects. Sizes are
 * floored with Math.max so very small screens produce tiny rectangles rather than negative ones,
 * which the Rect constructor would reject. widgetWidth trims the scrollbar gutter from a rect
 * before it is handed to a widget.
 */
package dev.pellavex.sympatheticjobs.client.screen;

/**
 * Pure, minecraft-free layout calculations for the Jobs screens.
 */
final class JobsScreenLayout {
    private static final int SCREEN_MARGIN = 8;
    private static final int MODAL_TITLE_HEIGHT = 18;
    private static final int INNER_PADDING = 6;
    private static final int SCROLLBAR_WIDTH = 8;

    private JobsScreenLayout() {}

    /**
     * Modal up to 520x360 with a slot panel on the left, a details panel on the right and a
     * full-width confirm button below both. Example for 854x480: modal 520x360 at (167,60), inner
     * area 508x336, gap 8.
     */
    static Selection selection(int screenWidth, int screenHeight) {
        Rect modal = centered(screenWidth, screenHeight, 520, 360);
        int x = modal.x() + INNER_PADDING;
        int y = modal.y() + MODAL_TITLE_HEIGHT;
        int width = Math.max(1, modal.width() - INNER_PADDING * 2);
        int height = Math.max(1, modal.bottom() - INNER_PADDING - y);
        int gap = width >= 360 ? 8 : 6;

        // 45% of the modal width, clamped to 92..220, then cut so the right panel keeps at least
        // 96px. Example: 520*45/100=234, clamped to 220, and min(220, 508-8-96=404) stays 220,
        // leaving a right width of 280.
        int split = clamp(modal.width() * 45 / 100, 92, 220);
        split = Math.min(split, Math.max(1, width - gap - 96));
        int rightWidth = Math.max(1, width - split - gap);
        int buttonHeight = 20;
        int buttonGap = height >= 180 ? 6 : 4;
        int panelHeight = Math.max(1, height - buttonHeight - buttonGap);

        Rect slotPanel = new Rect(x, y, split, panelHeight);
        Rect detailsPanel = new Rect(x + split + gap, y, rightWidth, panelHeight);
        Rect confirm = new Rect(x, y + height - buttonHeight, width, buttonHeight);

        int buttonGridGap = 3;
        // The grid is 3 columns by 4 rows of square cells, sized by the tighter axis and clamped
        // to 18..44. Example: min((220-6)/3=71, (310-9)/4=75)=71, clamped to 44, giving a 138x185
        // grid centered in the panel.
        int maxCellWidth = Math.max(1, (slotPanel.width() - buttonGridGap * 2) / 3);
        int maxCellHeight = Math.max(1, (panelHeight - buttonGridGap * 3) / 4);
        int cell = clamp(Math.min(maxCellWidth, maxCellHeight), 18, 44);
        int gridWidth = cell * 3 + buttonGridGap * 2;
        int gridHeight = cell * 4 + buttonGridGap * 3;

        Rect grid = new Rect(
                slotPanel.x() + Math.max(0, (slotPanel.width() - gridWidth) / 2),
                slotPanel.y() + Math.max(0, (panelHeight - gridHeight) / 2),
                gridWidth,
                gridHeight);
        return new Selection(modal, slotPanel, grid, confirm, detailsPanel, cell, buttonGridGap);
    }

    /**
     * Same layout without reserving an add-job row.
     */
    static Menu menu(int screenWidth, int screenHeight, boolean tabsVisible) {
        return menu(screenWidth, screenHeight, tabsVisible, false);
    }

    /**
     * The add-job row is taken from the bottom first, then the tab rail from the left, then a
     * header and three stacked sections fill what remains. Example for 854x480 with both rows:
     * modal 560x420 at (147,30), inner 548x396, innerHeight 370 after the add-job row, rail 96,
     * content x=255 width 446.
     */
    static Menu menu(int screenWidth, int screenHeight, boolean tabsVisible, boolean addJobVisible) {
        Rect modal = centered(screenWidth, screenHeight, 560, 420);
        int innerX = modal.x() + INNER_PADDING;
        int innerY = modal.y() + MODAL_TITLE_HEIGHT;
        int innerWidth = Math.max(1, modal.width() - INNER_PADDING * 2);
        int innerHeight = Math.max(1, modal.bottom() - INNER_PADDING - innerY);
        // Smaller inner heights use tighter gaps and a shorter header.
        int gap = innerHeight < 220 ? 4 : 6;

        Rect addJob = Rect.EMPTY;
        if (addJobVisible) {
            addJob = new Rect(innerX, innerY + innerHeight - 20, innerWidth, 20);
            innerHeight = Math.max(1, innerHeight - 20 - gap);
        }

        Rect tabs = Rect.EMPTY;
        Rect setActive = Rect.EMPTY;
        int contentX = innerX;
        int contentWidth = innerWidth;
        if (tabsVisible) {
            // Keep the single Set Active button under the tabs in a fixed-width rail, while
            // giving the detail pane enough room to breathe.
            int railWidth = clamp(modal.width() / 4, 72, 96);
            // Caps the rail so the content area keeps at least 120px.
            railWidth = Math.min(railWidth, Math.max(1, innerWidth - gap - 120));
            int buttonHeight = 20;
            setActive = new Rect(innerX, innerY + innerHeight - buttonHeight, railWidth, buttonHeight);
            tabs = new Rect(innerX, innerY, railWidth, Math.max(1, innerHeight - buttonHeight - gap));
            contentX += railWidth + gap;
            contentWidth = Math.max(1, innerWidth - railWidth - gap);
        }

        int headerHeight = innerHeight < 220 ? 24 : 34;
        Rect header = new Rect(contentX, innerY, contentWidth, headerHeight);
        int sectionTop = header.bottom() + gap;
        int sectionBottom = innerY + innerHeight;
        // Flooring at 3 gives each third at least one pixel; ability takes the division remainder,
        // so 320 useful pixels become 106, 106 and 108.
        int sectionRemaining = Math.max(3, sectionBottom - sectionTop);
        int sectionUseful = Math.max(3, sectionRemaining - gap * 2);
        int descriptionHeight = Math.max(1, sectionUseful / 3);
        int effectsHeight = Math.max(1, sectionUseful / 3);
        int abilityHeight = Math.max(1, sectionUseful - descriptionHeight - effectsHeight);

        Rect description = new Rect(contentX, sectionTop, contentWidth, descriptionHeight);
        Rect effects = new Rect(contentX, description.bottom() + gap, contentWidth, effectsHeight);
        Rect ability = new Rect(contentX, effects.bottom() + gap, contentWidth, abilityHeight);
        return new Menu(modal, tabs, setActive, header, description, effects, ability, addJob, tabsVisible);
    }

    /** Width passed to widgets, excluding the vanilla-style scrollbar gutter. */
    static int widgetWidth(Rect rect) {
        // Subtracts the 8px scrollbar gutter, never going below 1.
        return Math.max(1, rect.width() - SCROLLBAR_WIDTH);
    }

    /**
     * Preferred size is capped at the screen minus 8px per side, with a minimum of 1, then
     * centered using integer division. Example: a 300x200 screen with 560x420 preferred gives
     * 284x184 at (8,8).
     */
    private static Rect centered(int screenWidth, int screenHeight, int preferredWidth, int preferredHeight) {
        int width = Math.max(1, Math.min(preferredWidth, screenWidth - SCREEN_MARGIN * 2));
        int height = Math.max(1, Math.min(preferredHeight, screenHeight - SCREEN_MARGIN * 2));
        return new Rect((screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Zero width or height is allowed, as EMPTY shows; only negative sizes throw.
     */
    record Rect(int x, int y, int width, int height) {
        static final Rect EMPTY = new Rect(0, 0, 0, 0);

        Rect {
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException("Rectangle dimensions cannot be negative");
            }
        }

        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        /**
         * Edges are inclusive, so a rect with the same bounds counts as contained.
         */
        boolean contains(Rect other) {
            return other.x >= x
                    && other.y >= y
                    && other.right() <= right()
                    && other.bottom() <= bottom();
        }

        /**
         * Zero-area rects never overlap anything, and rects that only share an edge do not overlap
         * because the comparisons are strict.
         */
        boolean overlaps(Rect other) {
            return width > 0 && height > 0 && other.width > 0 && other.height > 0
                    && x < other.right() && right() > other.x
                    && y < other.bottom() && bottom() > other.y;
        }
    }

    /**
     * cell is the side of each square grid button and cellGap the spacing between buttons.
     */
    record Selection(Rect modal, Rect left, Rect grid, Rect confirm, Rect details, int cell, int cellGap) {
    }

    /**
     * Rects for the tab rail and Set Active are EMPTY when withTabs is false, and addJob is EMPTY
     * when no add-job row was requested.
     */
    record Menu(Rect modal, Rect tabs, Rect setActive, Rect header, Rect description,
                Rect effects, Rect ability, Rect addJob, boolean withTabs) {
    }
}
