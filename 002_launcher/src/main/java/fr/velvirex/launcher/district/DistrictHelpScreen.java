/*
 * Shows a full-screen help panel that groups server commands and menu paths into categories. A
 * sidebar of category buttons sits on the left and a scrollable list of command rows on the right.
 * init derives every size from the screen with Layout.fit, and the Layout accessors give each
 * drawing call its coordinates. Choosing a category changes the shared selected index: the sidebar
 * buttons read it for highlighting, and measureRows reads it to wrap that category's entries into
 * cached Row objects. Rendering draws the frame, then the rows offset by scroll, then the buttons,
 * while the mouse wheel and Page Up/Down change scroll within the limit from maxScroll.
 */
package fr.velvirex.launcher.district;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

final class DistrictHelpScreen extends Screen {
    private static final ResourceLocation EMBLEM = DistrictMenuArt.texture("icon-emblem");

    private final Screen parent;
    /**
     * Ordinal of the shown Category; each CategoryButton compares its own index against it to
     * choose the active style.
     */
    private int selected;
    /**
     * Pixels the row list is shifted up; every write clamps it between 0 and maxScroll().
     */
    private int scroll;
    /**
     * Total height of the measured rows including the 3-pixel gaps between them, but not after the
     * last one.
     */
    private int rowsHeight;
    /**
     * Null while the screen is too small to draw; render and maxScroll check for that.
     */
    private Layout layout;
    /**
     * Wrapped lines for the selected category, rebuilt by measureRows whenever the category or the
     * layout changes.
     */
    private List<Row> rows = List.of();

    DistrictHelpScreen(final Screen parent, final boolean progression) {
        super(Component.literal("Aide et commandes"));
        this.parent = parent;
        // The flag opens the help on Progression; otherwise it starts on General.
        selected = (progression ? Category.PROGRESSION : Category.GENERAL).ordinal();
    }

    @Override
    protected void init() {
        // Below 180 by 145 no widgets are added and layout stays null, so render draws nothing and
        // maxScroll returns 0, which keeps the scroll handlers from reaching the null layout.
        if (width < 180 || height < 145) {
            layout = null;
            return;
        }
        // init runs again when the window size changes, so layout and the wrapped rows follow the
        // current size.
        layout = Layout.fit(width, height);
        final Category[] categories = Category.values();
        for (int i = 0; i < categories.length; i++) {
            // Copied into an effectively final local so each button's lambda selects its own
            // category.
            final int index = i;
            addRenderableWidget(new CategoryButton(layout, i, categories[i], () -> select(index)));
        }
        addRenderableWidget(new CloseButton(layout));
        // Must run after layout is set, since the wrapping widths come from it.
        measureRows();
    }

    /**
     * Clicking the category already shown keeps the scroll position; a new category resets scroll
     * to the top and rewraps its entries.
     */
    private void select(final int index) {
        if (index == selected) {
            return;
        }
        selected = index;
        scroll = 0;
        measureRows();
    }

    @Override
    public void render(
            final GuiGraphics g,
            final int mouseX,
            final int mouseY,
            final float partialTick
    ) {
        if (layout == null) {
            return;
        }
        g.fill(0, 0, width, height, 0xA115100E);
        renderFrame(g, layout);
        renderRows(g, layout);
        // Widgets are drawn last so the sidebar and close buttons sit on top of the frame and
        // rows.
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderFrame(final GuiGraphics g, final Layout l) {
        DistrictMenuArt.frame(g, l.x(), l.y(), l.width(), l.height());
        // Header art starts a quarter of the way across the frame, leaving the left part for the
        // emblem and title.
        final int panoramaStart = l.x() + l.width() / 4;
        DistrictMenuArt.header(
                g, panoramaStart, l.y() + 1, l.right() - panoramaStart - 1, l.rowsY() - l.y()
        );
        // The backdrop is drawn for the whole screen but clipped to the body area starting 3
        // pixels above the rows, then tinted by the gradient.
        g.enableScissor(l.bodyX() + 1, l.rowsY() - 3, l.bodyRight() - 1, l.bodyBottom());
        DistrictMenuArt.backdrop(g, width, height);
        g.fillGradient(
                l.bodyX(), l.rowsY() - 3, l.bodyRight(), l.bodyBottom(), 0xF710161E, 0xE7151C25
        );
        g.disableScissor();
        // Thin border lines follow: the body's left and bottom edges, the divider under the
        // sidebar's banner, a gold line across the top of the body, and the body's right edge.
        g.fill(l.bodyX(), l.y() + l.banner(), l.bodyX() + 1, l.bodyBottom(), DistrictMenuArt.LINE);
        g.fill(l.bodyX(), l.bodyBottom(), l.bodyRight(), l.bodyBottom() + 1, DistrictMenuArt.LINE);
        g.fill(l.x() + 1, l.y() + l.banner(), l.bodyX() - 4, l.y() + l.banner() + 1, DistrictMenuArt.LINE);
        g.fill(
                l.bodyX() + 1,
                l.y() + l.banner(),
                l.bodyRight(),
                l.y() + l.banner() + 1,
                DistrictMenuArt.GOLD
        );
        g.fill(l.bodyRight() - 1, l.y() + l.banner(), l.bodyRight(), l.bodyBottom(), DistrictMenuArt.LINE);

        // The emblem box is the banner height minus 5 pixels at top and bottom; a 30-pixel banner
        // gives a 20-pixel box holding a 12-pixel icon.
        final int emblemSize = l.banner() - 10;
        final int emblemX = l.x() + 6;
        final int emblemY = l.y() + 5;
        g.fill(
                emblemX,
                emblemY,
                emblemX + emblemSize,
                emblemY + emblemSize,
                0xE810161E
        );
        g.renderOutline(emblemX, emblemY, emblemSize, emblemSize, DistrictMenuArt.LINE);
        DistrictMenuArt.icon(g, EMBLEM, emblemX + 4, emblemY + 4, emblemSize - 8);
        // Title text starts 11 pixels right of the box with a gold bar between them, and stops at
        // titleRight so it does not run under the close button or the wordmark.
        final int textX = emblemX + emblemSize + 11;
        final int textWidth = l.titleRight() - textX;
        g.fill(textX - 6, l.y() + 7, textX - 5, l.y() + l.banner() - 7, DistrictMenuArt.GOLD);
        DistrictMenuArt.title(g, font, "Aide & Commandes", textX, l.y() + 8, textWidth, l.titleScale());
        // The subtitle sits below the scaled title; with titleScale 1.3 and a 9-pixel line height
        // that is y + 11 + 11.
        DistrictHud.text(
                g,
                font,
                "Les commandes disponibles sur TorleFen.",
                textX,
                l.y() + 11 + (int) (font.lineHeight * l.titleScale()),
                textWidth,
                DistrictMenuArt.MUTED
        );
        // Same 410 threshold as titleRight, which narrows the title to half the frame to leave
        // room for the wordmark.
        if (l.width() >= 410) {
            renderWordmark(g, l);
        }

        final Category category = Category.values()[selected];
        final int iconX = l.bodyX() + 9;
        final int iconY = l.y() + l.banner() + 7;
        // The category icon fills the section band from 7 pixels below the banner to 12 pixels
        // above the rows.
        final int iconSize = l.rowsY() - iconY - 12;
        DistrictMenuArt.icon(g, category.icon, iconX, iconY, iconSize);
        final int heading = iconX + iconSize + 6;
        final int titleWidth = l.bodyRight() - heading - 7;
        DistrictMenuArt.title(g, font, category.name, heading, iconY, titleWidth, l.titleScale());
        DistrictHud.text(
                g,
                font,
                category.detail,
                heading,
                iconY + 3 + (int) (font.lineHeight * l.titleScale()),
                titleWidth,
                DistrictMenuArt.MUTED
        );
        DistrictMenuArt.rule(g, l.rowX(), l.rowsY() - 6, l.rowRight() - l.rowX());
    }

    private void renderWordmark(final GuiGraphics g, final Layout l) {
        final Component mark = Component.literal("TorleFen")
                .withStyle(style -> style.withBold(true));
        // Centred at five eighths of the frame width, just right of where titleRight stops the
        // title.
        final int centerX = l.x() + l.width() * 5 / 8;
        // Half the text width, so the two gold dashes start 6 pixels clear of each side of the
        // word and run 20 pixels outward.
        final int textWidth = font.width(mark) / 2;
        final int centerY = l.y() + l.banner() / 2;
        g.drawCenteredString(font, mark, centerX, centerY - 3, DistrictMenuArt.INK);
        g.fill(
                centerX - textWidth - 26, centerY + 1, centerX - textWidth - 6, centerY + 2, DistrictMenuArt.GOLD
        );
        g.fill(
                centerX + textWidth + 6, centerY + 1, centerX + textWidth + 26, centerY + 2, DistrictMenuArt.GOLD
        );
    }

    private void measureRows() {
        // One pixel of spacing between wrapped lines; drawLines uses the same step so measured and
        // drawn heights match.
        final int lineAdvance = font.lineHeight + 1;
        rows = Category.values()[selected].entries.stream().map(entry -> {
            // Command text is wrapped in bold, the style it keeps when drawn, to the left column
            // less its padding.
            final List<FormattedCharSequence> command = font.split(
                    Component.literal(entry.command()).withStyle(style -> style.withBold(true)),
                    layout.commandWidth() - 9
            );
            // Detail text runs from past the gold separator to the row's right edge, less 13
            // pixels of padding.
            final List<FormattedCharSequence> detail = font.split(
                    Component.literal(entry.detail()),
                    layout.rowRight() - layout.separatorX() - 13
            );
            // Height follows the column with more lines plus 8 pixels, never below minRowHeight;
            // with a 10-pixel line step one line gives max(15, 18) = 18 and three lines give 38.
            final int height = Math.max(
                    layout.minRowHeight(),
                    Math.max(command.size(), detail.size()) * lineAdvance + 8
            );
            return new Row(command, detail, height);
        }).toList();
        // Each row adds its height plus a 3-pixel gap and the trailing gap is removed: three rows
        // of 18 give 3 × 21 − 3 = 60.
        rowsHeight = rows.stream().mapToInt(row -> row.height() + 3).sum() - 3;
        // Clamped again because a new category or a smaller window can shrink maxScroll below the
        // kept offset.
        scroll = Math.clamp(scroll, 0, maxScroll());
    }

    private void renderRows(final GuiGraphics g, final Layout l) {
        // Rows start at rowsY shifted up by scroll; the scissor hides whatever leaves the visible
        // band.
        int y = l.rowsY() - scroll;
        g.enableScissor(l.rowX(), l.rowsY(), l.rowRight(), l.bodyBottom() - 5);
        for (final Row row : rows) {
            final int bottom = y + row.height();
            g.fill(l.rowX(), y, l.rowRight(), bottom, 0xF0171E27);
            // Lighter panel behind the command column, ending 7 pixels before the gold separator.
            g.fill(l.rowX() + 1, y + 1, l.separatorX() - 7, bottom - 1, 0xFF1D242D);
            g.renderOutline(l.rowX(), y, l.rowRight() - l.rowX(), row.height(), DistrictMenuArt.LINE);
            g.fill(l.separatorX(), y + 4, l.separatorX() + 1, bottom - 4, DistrictMenuArt.GOLD);
            drawLines(g, row.command(), l.rowX() + 6, y, row.height(), DistrictMenuArt.INK);
            drawLines(g, row.detail(), l.separatorX() + 7, y, row.height(), DistrictMenuArt.MUTED);
            y = bottom + 3;
        }
        g.disableScissor();
        if (maxScroll() > 0) {
            final int trackHeight = l.bodyBottom() - 5 - l.rowsY();
            // The thumb is the visible fraction of the content times the track, at least 8 pixels;
            // a 100-pixel track over 200 pixels of rows gives 50.
            final int thumbHeight = Math.max(8, trackHeight * trackHeight / rowsHeight);
            // The thumb moves linearly over the free track: with those numbers maxScroll is 100,
            // so scroll 50 places it 25 pixels down.
            final int thumbY = l.rowsY() + (trackHeight - thumbHeight) * scroll / maxScroll();
            g.fill(
                    l.rowRight() + 2,
                    l.rowsY(),
                    l.rowRight() + 4,
                    l.rowsY() + trackHeight,
                    DistrictMenuArt.LINE
            );
            g.fill(
                    l.rowRight() + 2,
                    thumbY,
                    l.rowRight() + 4,
                    thumbY + thumbHeight,
                    DistrictMenuArt.GOLD
            );
        }
    }

    private void drawLines(
            final GuiGraphics g,
            final List<FormattedCharSequence> lines,
            final int x,
            final int y,
            final int rowHeight,
            final int color
    ) {
        final int lineAdvance = font.lineHeight + 1;
        // Centres the block of lines in the row, 1 pixel lower; one line in an 18-pixel row starts
        // (18 − 10) / 2 + 1 = 5 below the row top.
        int rowY = y + (rowHeight - lines.size() * lineAdvance) / 2 + 1;
        for (final FormattedCharSequence line : lines) {
            g.drawString(font, line, x, rowY, color);
            rowY += lineAdvance;
        }
    }

    /**
     * Content height minus the visible band between rowsY and 5 pixels above bodyBottom, never
     * negative, and 0 while there is no layout.
     */
    private int maxScroll() {
        return layout == null
                ? 0
                : Math.max(0, rowsHeight - (layout.bodyBottom() - 5 - layout.rowsY()));
    }

    @Override
    public boolean mouseScrolled(
            final double mouseX, final double mouseY, final double scrollX, final double scrollY
    ) {
        // Wheel events outside the body, or when nothing overflows, go to the default handling.
        if (maxScroll() <= 0
                || mouseX < layout.bodyX()
                || mouseX >= layout.bodyRight()
                || mouseY < layout.rowsY()
                || mouseY >= layout.bodyBottom()) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Each wheel step moves 18 pixels; a positive scrollY moves toward the top, and the result
        // is clamped to the valid range.
        scroll = Math.clamp(scroll - (int) Math.round(scrollY * 18.0), 0, maxScroll());
        return true;
    }

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        if (maxScroll() > 0 && (keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_PAGE_DOWN)) {
            // A page is the visible band height, so one press moves by exactly what fits on
            // screen.
            final int page = layout.bodyBottom() - 5 - layout.rowsY();
            scroll = Math.clamp(scroll + (keyCode == GLFW.GLFW_KEY_PAGE_UP ? -page : page), 0, maxScroll());
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Left empty so only the dim overlay drawn in render lies behind the frame.
     */
    @Override
    public void renderBackground(
            final GuiGraphics g, final int mouseX, final int mouseY, final float partialTick
    ) {
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen this help was opened from, not straight to the game.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Constant order sets the sidebar order and the ordinals stored in selected, and Layout.fit
     * divides the sidebar height by the number of constants.
     */
    private enum Category {
        GENERAL(
                "Général", "Commandes essentielles pour bien débuter sur le serveur.", "icon-home",
                new Entry("/district", "Ouvrir le menu TorleFen."),
                new Entry("/warp spawn", "Revenir à la ville de départ."),
                new Entry("/warp", "Voir les destinations publiques.")
        ),
        TELEPORT(
                "Téléportation", "Déplace-toi entre les lieux, les homes et les joueurs.", "icon-pin",
                new Entry("/warp <nom>", "Voyager vers une destination publique."),
                new Entry("Menu → Homes", "Enregistrer ou rejoindre tes points personnels."),
                new Entry("Menu → Téléportation", "Demander une téléportation à un joueur.")
        ),
        TERRITOIRES(
                "Territoires", "Protège tes terrains et gère leurs accès.", "icon-flag",
                new Entry("Menu → Claims", "Protéger le chunk où tu te tiens."),
                new Entry("Autoriser", "Donner l’accès à une personne de confiance.")
        ),
        ECONOMIE(
                "Économie", "Achète, vends et passe des commandes.", "icon-gold",
                new Entry("Portefeuille", "Consulter ton solde et tes opérations."),
                new Entry("Hôtel des ventes", "Acheter et mettre des objets en vente."),
                new Entry("Contrats", "Commander des ressources à d’autres joueurs.")
        ),
        PROGRESSION(
                "Progression", "Découvre les métiers, les quêtes et les succès.", "icon-progress",
                new Entry("Métiers", "Choisir la discipline que tu veux exercer."),
                new Entry("Quête quotidienne", "Suivre tes actions et récupérer la récompense."),
                new Entry("Succès", "Accomplir les objectifs du serveur.")
        ),
        SOCIAL(
                "Équipes & Guildes", "Retrouve tes amis et les groupes du serveur.", "icon-banner",
                new Entry("Amis", "Inviter un joueur ou accepter une invitation."),
                new Entry("Guildes", "Créer une guilde, la rejoindre ou discuter en privé."),
                new Entry("/msg <joueur> <message>", "Écrire un message privé.")
        ),
        EVENEMENTS(
                "Événements", "Consulte le bonus de métiers et ses horaires.", "icon-calendar",
                new Entry("Heure des métiers", "Gagner deux fois plus d’XP de compte pendant le bonus."),
                new Entry("Échap → Cloche", "Consulter l’événement actif ou le prochain rendez-vous.")
        ),
        UTILITAIRES(
                "Utilitaires", "Récupère tes objets et relie ton compte au site.", "icon-gear",
                new Entry("/district tombe", "Lister tes tombes et leurs identifiants."),
                new Entry("/yutoweb link <code>", "Saisir le code affiché dans l’espace membre du site.")
        );

        private final String name;
        private final String detail;
        private final ResourceLocation icon;
        private final List<Entry> entries;

        Category(
                final String name,
                final String detail,
                final String icon,
                final Entry... entries
        ) {
            this.name = name;
            this.detail = detail;
            // Icon names become texture locations once, when the enum is loaded.
            this.icon = DistrictMenuArt.texture(icon);
            this.entries = List.of(entries);
        }
    }

    /**
     * One help line: command is shown bold in the left column, detail in the right one.
     */
    private record Entry(String command, String detail) {
    }

    /**
     * Entry text already wrapped for the current layout, with the height measured for it, so
     * rendering does not rewrap on every frame.
     */
    private record Row(
            List<FormattedCharSequence> command,
            List<FormattedCharSequence> detail,
            int height
    ) {
    }

    /**
     * Frame geometry derived from the screen size: banner is the header height, sidebar the
     * category column width, section the band between banner and rows that holds the category
     * heading, and the accessors turn these into edges and positions.
     */
    record Layout(
            int x,
            int y,
            int width,
            int height,
            int banner,
            int sidebar,
            int categoryHeight,
            int section,
            int closeSize,
            float titleScale
    ) {
        static Layout fit(final int screenWidth, final int screenHeight) {
            // For a 427 × 240 screen: margin 240 / 30 = 8, banner 240 / 8 = 30, sidebar 427 / 5 =
            // 85, available 240 − 16 − 30 − 12 = 182.
            final int margin = Math.clamp(Math.min(screenWidth, screenHeight) / 30, 2, 15);
            final int banner = Math.clamp(screenHeight / 8, 29, 55);
            final int sidebar = Math.clamp(screenWidth / 5, 74, 158);
            final int available = screenHeight - margin * 2 - banner - 12;
            // Splits the free height among all categories with a 3-pixel gap each, clamped to
            // 10–31; the example gives 182 / 8 − 3 = 19.
            final int categoryHeight = Math.clamp(available / Category.values().length - 3, 10, 31);
            return new Layout(
                    margin,
                    margin,
                    screenWidth - margin * 2,
                    screenHeight - margin * 2,
                    banner,
                    sidebar,
                    categoryHeight,
                    Math.clamp(screenHeight / 10 + 16, 33, 54),
                    banner > 40 ? 24 : 18,
                    screenWidth < 330 ? 1f : screenWidth < 500 ? 1.3f : 1.6f
            );
        }

        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        int bodyX() {
            return x + sidebar;
        }

        int bodyRight() {
            return right() - 6;
        }

        int bodyBottom() {
            return bottom() - 7;
        }

        int rowX() {
            return bodyX() + 8;
        }

        int rowRight() {
            return bodyRight() - 6;
        }

        int rowsY() {
            return y + banner + section;
        }

        int commandWidth() {
            // The command column is a quarter of the row width, clamped to 38–126; in the example
            // rows span 101 to 407, so 306 / 4 = 76.
            return Math.clamp((rowRight() - rowX()) / 4, 38, 126);
        }

        int separatorX() {
            return rowX() + commandWidth() + 4;
        }

        int minRowHeight() {
            // Rows keep a 23-pixel minimum only when category buttons are at least 23 tall; the
            // example's 19 gives 15.
            return categoryHeight >= 23 ? 23 : 15;
        }

        int categoryY(final int index) {
            // Buttons stack from 6 pixels below the banner with a 3-pixel gap; in the example
            // index 2 sits at 8 + 30 + 6 + 2 × 22 = 88.
            return y + banner + 6 + index * (categoryHeight + 3);
        }

        int closeX() {
            return right() - closeSize - 6;
        }

        int closeY() {
            return y + 6;
        }

        int titleRight() {
            return width >= 410 ? x + width / 2 - 7 : closeX() - 5;
        }
    }

    /**
     * Sidebar button that draws its own icon and label, and reads the outer selected field to show
     * itself as active.
     */
    private final class CategoryButton extends Button {
        private final Category category;
        private final int index;

        private CategoryButton(
                final Layout layout,
                final int index,
                final Category category,
                final Runnable action
        ) {
            super(
                    layout.x() + 6,
                    layout.categoryY(index),
                    layout.sidebar() - 13,
                    layout.categoryHeight(),
                    Component.literal(category.name),
                    ignored -> action.run(),
                    DEFAULT_NARRATION
            );
            this.category = category;
            this.index = index;
            // The tooltip repeats the name, which the label may draw at reduced scale.
            setTooltip(Tooltip.create(getMessage()));
        }

        @Override
        protected void renderWidget(
                final GuiGraphics g,
                final int mouseX,
                final int mouseY,
                final float partialTick
        ) {
            final int x = getX();
            final int y = getY();
            final int width = getWidth();
            final int height = getHeight();
            final boolean current = selected == index;
            DistrictMenuArt.sideButton(
                    g,
                    x,
                    y,
                    width,
                    height,
                    current
                            ? DistrictMenuArt.ButtonStyle.ACTIVE
                            : isHoveredOrFocused()
                            ? DistrictMenuArt.ButtonStyle.HOVER
                            : DistrictMenuArt.ButtonStyle.IDLE
            );
            final int iconSize = Math.clamp(height - 4, 7, 17);
            DistrictMenuArt.icon(g, category.icon, x + 5, y + (height - iconSize) / 2, iconSize);
            final int labelWidth = width - iconSize - (current ? 15 : 12);
            // Label scale is the fitting ratio clamped to 0.75–1: an 80-pixel name in 50 pixels
            // asks for 0.625 and is drawn at 0.75.
            final float scale = Math.clamp(
                    labelWidth / (float) font.width(category.name),
                    0.75f,
                    1f
            );
            g.pose().pushPose();
            // Moves to the label origin, vertically centred for the scaled 9-pixel text but at
            // least 1 pixel below the top.
            g.pose().translate(
                    x + iconSize + 9,
                    y + Math.max(1f, (height - 9f * scale) / 2f),
                    0f
            );
            g.pose().scale(scale, scale, 1f);
            // The width is divided by scale because it is measured in scaled space; 50 / 0.75
            // gives 66 unscaled pixels, which cover the same 50 on screen.
            DistrictHud.text(
                    g,
                    font,
                    category.name,
                    0,
                    0,
                    (int) (labelWidth / scale),
                    DistrictMenuArt.INK
            );
            // Popping restores the pose so later widgets are not translated or scaled.
            g.pose().popPose();
        }
    }

    /**
     * Square button at the top right of the frame that closes the screen through onClose.
     */
    private final class CloseButton extends Button {
        private CloseButton(final Layout layout) {
            super(
                    layout.closeX(),
                    layout.closeY(),
                    layout.closeSize(),
                    layout.closeSize(),
                    Component.literal("Fermer"),
                    ignored -> onClose(),
                    DEFAULT_NARRATION
            );
            setTooltip(Tooltip.create(getMessage()));
        }

        @Override
        protected void renderWidget(
                final GuiGraphics g,
                final int mouseX,
                final int mouseY,
                final float partialTick
        ) {
            DistrictMenuArt.button(
                    g,
                    getX(),
                    getY(),
                    getWidth(),
                    getHeight(),
                    isHoveredOrFocused()
                            ? DistrictMenuArt.ButtonStyle.HOVER
                            : DistrictMenuArt.ButtonStyle.IDLE
            );
            // The cross glyph is centred in the button, 1 pixel lower.
            g.drawCenteredString(
                    font,
                    "×",
                    getX() + getWidth() / 2,
                    getY() + (getHeight() - font.lineHeight) / 2 + 1,
                    DistrictMenuArt.INK
            );
        }
    }
}
