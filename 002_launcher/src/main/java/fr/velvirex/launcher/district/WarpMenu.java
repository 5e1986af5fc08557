/*
 * Builds the warp destination list from server-sent lines, then draws the district menu frame and
 * the buttons and cards inside it. Layout.fit turns the screen size and item count into one
 * geometry record, and frame, empty and Control all position themselves from that record's derived
 * coordinates. frame paints the banner, the tab strip background and the content heading, and the
 * grid area below gridY is left to the caller. Control renders as a card when it has a detail
 * text, and as a plain or side button otherwise.
 */
package fr.velvirex.launcher.district;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Warp destinations, the district menu frame and the buttons drawn inside it.
 */
final class WarpMenu {
    /**
     * Spacing shared by the layout arithmetic and the drawing offsets, so changing it moves every
     * derived coordinate together.
     */
    private static final int GAP = 5;
    /**
     * matches() must cover the whole line, so any line with uppercase letters, spaces or more than
     * 24 characters is dropped.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_-]{1,24}");
    /**
     * The order of this list sets the display order of known ids, whatever order the server sends
     * them in.
     */
    private static final List<Destination> LANDMARKS = List.of(
            new Destination("spawn", "Spawn", "La gare et le point de départ.", Icon.BEACON),
            new Destination("noel", "Village de Noël", "Le village et ses chalets enneigés.", Icon.TREE),
            new Destination("mines", "Mines", "Accède aux zones de minage.", Icon.MINES),
            new Destination("marche", "Marché", "Retrouve les stands sur la place du sapin.", Icon.MARKET),
            new Destination("arenes", "Arènes", "Retrouve les terrains de combat.", Icon.SWORD),
            new Destination("events", "Zone d’événements",
                    "Retrouve les événements du serveur.", Icon.PORTAL),
            new Destination("mairie", "Mairie", "Le bâtiment municipal de la ville.", Icon.HALL),
            new Destination("guilde", "Guilde", "Rencontre d’autres joueurs à la maison des guildes.", Icon.GUILD),
            new Destination("logements", "Habitations", "Visite le quartier des chalets.", Icon.BED),
            new Destination("sortie", "Sortie de la ville", "Rejoins le pont à l’est de la ville.", Icon.SIGN),
            new Destination("rive", "Rive", "Rejoins les terres libres pour bâtir ta base.", Icon.RIVER));

    private WarpMenu() {
    }

    /**
     * Known ids come first in LANDMARKS order, then unknown ids in input order with a generated
     * title and the PIN icon. Example: ["rive", "my_shop", "Spawn", "spawn"] gives ids [rive,
     * my_shop, spawn], because "Spawn" fails the pattern, and the result is Spawn, Rive, My shop.
     */
    static List<Destination> destinations(final List<String> lines) {
        // distinct() keeps the first occurrence, so repeated lines yield one entry.
        final var ids = lines.stream().filter(candidate -> ID.matcher(candidate).matches()).distinct().toList();
        final var result = new ArrayList<Destination>();
        LANDMARKS.stream().filter(destination -> ids.contains(destination.id())).forEach(result::add);
        for (final var id : ids) {
            // Skips ids already added as landmarks, so a known id never appears twice.
            if (result.stream().anyMatch(destination -> destination.id().equals(id))) {
                continue;
            }
            var name = id.replace('_', ' ').replace('-', ' ').strip();
            // An id made only of separators, such as "__", strips to empty, so the raw id is kept.
            // The pattern guarantees at least one character, which keeps substring(0, 1) below in
            // range.
            if (name.isEmpty()) {
                name = id;
            }
            // Only the first character is capitalised, so "my_shop" becomes "My shop". Locale.ROOT
            // keeps the result the same on every client locale.
            name = name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
            result.add(new Destination(id, name, "Destination publique du serveur.", Icon.PIN));
        }
        // Returns an unmodifiable list, so callers cannot alter the menu entries.
        return List.copyOf(result);
    }

    static void frame(
            final GuiGraphics graphics,
            final Font font,
            final Layout layout,
            final DistrictPage page,
            final String message) {
        final var x = layout.x();
        final var y = layout.y();
        final var width = layout.width();
        final var height = layout.height();
        final var right = layout.contentX();
        final var mainWidth = layout.contentWidth();

        // Draws the outer frame first, because every later fill paints over it.
        DistrictMenuArt.frame(graphics, x, y, width, height);

        // The banner stops GAP pixels short of the header height, leaving a gap above the tab
        // strip.
        final var bannerHeight = layout.headerHeight() - GAP;
        DistrictMenuArt.header(graphics, x + 3, y + 3, width - 6, bannerHeight);
        // For headerHeight 74 the banner is 69, so the emblem is clamp(61, 12, 36) = 36, and
        // emblemTop is y + (69 - 36) / 2 + 3 = y + 19, which centres it vertically.
        final var emblemSize = Math.clamp(bannerHeight - 8, 12, 36);
        final var emblemTop = y + (bannerHeight - emblemSize) / 2 + 3;
        drawIcon(graphics, Icon.EMBLEM, x + 12, emblemTop, emblemSize);
        // Text starts 12 pixels right of the emblem, with a one-pixel accent divider 6 pixels
        // before it.
        final var wordmark = x + 24 + emblemSize;
        graphics.fill(wordmark - 6, emblemTop, wordmark - 5, emblemTop + emblemSize, DistrictMenuArt.GOLD);
        // Tall headers get a 1.6 heading scale, and shorter ones keep the normal size.
        final var headingScale = layout.headerHeight() >= 45 ? 1.6F : 1.0F;
        // The title sits at least 5 pixels below the top and gets a width floor of 8, even in very
        // narrow frames.
        DistrictMenuArt.title(
                graphics, font, "Menu du District", wordmark, y + Math.max(5, bannerHeight / 2 - 9),
                Math.max(8, x + width - wordmark - 35), headingScale);
        // The subtitle is drawn only when the banner is tall enough to hold a second line under
        // the title.
        if (bannerHeight >= 31) {
            graphics.drawString(font, "Services de la Survie", wordmark, y + bannerHeight / 2 + 8, DistrictMenuArt.MUTED);
        }
        // The brand text is centred at three fifths of the frame width, with short accent lines on
        // each side, and only on frames at least 430 wide.
        if (width >= 430) {
            final var brand = x + width * 3 / 5;
            final var brandY = y + bannerHeight / 2;
            graphics.fill(brand - 56, brandY + 4, brand - 39, brandY + 5, DistrictMenuArt.GOLD);
            graphics.fill(brand + 39, brandY + 4, brand + 56, brandY + 5, DistrictMenuArt.GOLD);
            graphics.drawCenteredString(font, "TorleFen", brand, brandY, DistrictMenuArt.INK);
        }

        // Backs the tab row, from just above tabsY down to just above contentY.
        graphics.fill(x + 3, layout.tabsY() - 3, x + width - 3, layout.contentY() - 2, 0xF210151D);
        // The panel outline and gradient start 4 pixels left of contentX and run to the frame's
        // inner right edge.
        graphics.renderOutline(right - 4, layout.contentY(), x + width - right, y + height - layout.contentY() - 4,
                DistrictMenuArt.LINE);
        graphics.fillGradient(right - 4, layout.contentY(), x + width - 4, y + height - 4, 0x39191F28,
                0x68101820);
        drawIcon(graphics, icon(page), right, layout.contentY() + GAP, 12);
        DistrictMenuArt.title(graphics, font, page.title, right + 17, layout.contentY() + 6, mainWidth - 17, 1.2F);
        final var detailY = layout.contentY() + 19;
        // A non-blank message replaces the page description, is drawn in the accent colour, and is
        // cut to one line of contentWidth.
        graphics.drawString(
                font,
                font.plainSubstrByWidth(message.isBlank() ? description(page) : message, mainWidth),
                right,
                detailY,
                message.isBlank() ? DistrictMenuArt.MUTED : DistrictMenuArt.GOLD);
        // The rule sits 3 pixels above gridY, between the heading block and the card grid.
        DistrictMenuArt.rule(graphics, right, layout.gridY() - 3, mainWidth);
    }

    /**
     * Draws placeholder text at the top of the grid area, inset 4 pixels on each side.
     */
    static void empty(
            final GuiGraphics graphics,
            final Font font,
            final Layout layout,
            final String text) {
        graphics.drawString(
                font,
                font.plainSubstrByWidth(text, layout.contentWidth() - 8),
                layout.contentX() + 4,
                layout.gridY() + GAP + 1,
                DistrictMenuArt.MUTED);
    }

    /**
     * The switch expression has no default, so a new DistrictPage constant will not compile until
     * it gets a case here and in icon().
     */
    private static String description(final DistrictPage page) {
        return switch (page) {
            case HOME -> "Choisis une rubrique pour retrouver les services du serveur.";
            case WARPS -> "Téléporte-toi vers les lieux du serveur.";
            case CLAIMS -> "Protège tes terrains et gère les accès.";
            case HOMES -> "Prépare des points de retour pour explorer la Survie.";
            case TELEPORT -> "Organise un déplacement avec un autre joueur.";
            case EVENEMENTS -> "Consulte les événements de la Survie.";
            case TOMBES -> "Retrouve les informations de tes tombes.";
            case SAC -> "Accède à ton sac à dos.";
            case VENTES -> "Consulte les annonces des joueurs et mets tes objets en vente.";
            case PORTEFEUILLE -> "Consulte ton solde et l’historique de tes mouvements.";
            case VIREMENTS -> "Envoie des crédits à un autre joueur.";
            case CONTRATS -> "Commande des ressources ou livre un contrat.";
            case BOURSE -> "Suis les cours et échange des ressources.";
            case ENTREPRISE -> "Gère ton entreprise et sa trésorerie.";
            case RETRAITS -> "Retrouve ce qui t’attend en livraison.";
            case PROFIL -> "Consulte tes informations de joueur.";
            case CLASSEMENTS -> "Compare la progression des joueurs.";
            case METIERS -> "Choisis et fais progresser ton métier.";
            case COMPETENCES -> "Consulte tes compétences.";
            case NIVEAU -> "Suis ton expérience et ton niveau de compte.";
            case JOUR, SEMAINE -> "Suis ton objectif et récupère la récompense.";
            case SUCCES -> "Consulte tes succès et les étapes à valider.";
            case SAISON -> "Retrouve les récompenses de saison.";
            case COLLECTIONS -> "Suis la progression de tes collections.";
            case AMIS -> "Gère tes amis et tes invitations.";
            case GROUPES -> "Organise ta prochaine sortie en groupe.";
            case GUILDES -> "Gère ta guilde et tes invitations.";
            case MESSAGES -> "Lis et envoie des messages privés.";
            case VOCAL -> "Retrouve les informations du vocal de proximité.";
            case PARRAINAGE -> "Consulte et renseigne ton parrainage.";
        };
    }

    /**
     * Draws a box with notched corners. A shadow goes first, then two overlapping border
     * rectangles leave the corners cut, then a gradient fills the inside, and one-pixel top and
     * bottom rows extend the fill into the notches. Each fill covers the previous one, so the
     * order matters.
     */
    private static void steppedBox(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int w,
            final int h,
            final int border,
            final int top,
            final int bottom) {
        // The shadow is shifted down and right, so only its right and bottom edges stay visible
        // around the box.
        graphics.fill(x + 2, y + 2, x + w + 1, y + h + 1, 0xFF020911);
        graphics.fill(x + 2, y, x + w - 2, y + h, border);
        graphics.fill(x, y + 2, x + w, y + h - 2, border);
        graphics.fillGradient(x + 1, y + 2, x + w - 1, y + h - 2, top, bottom);
        graphics.fill(x + 3, y + 1, x + w - 3, y + 2, top);
        graphics.fill(x + 3, y + h - 2, x + w - 3, y + h - 1, bottom);
    }

    /**
     * NONE has no texture, so nothing is drawn, although the caller still reserves or skips its
     * slot.
     */
    private static void drawIcon(final GuiGraphics graphics, final Icon icon, final int x, final int y, final int size) {
        if (icon == Icon.NONE) {
            return;
        }
        DistrictMenuArt.icon(graphics, icon.texture(), x, y, size);
    }

    /**
     * Each constant resolves its texture once, when the enum is initialised, and NONE holds null.
     */
    enum Icon {
        NONE(null), PIN("pin"), BEACON("beacon"), TREE("tree"), MINES("mines"), GOLD("gold"), MARKET("marche"),
        SWORD("sword"), PORTAL("portal"), BOOK("book"), BANNER("banner"), GUILD("guilde"), HALL("mairie"),
        BED("logements"), SIGN("sortie"), MAP("map"), RIVER("rive"), PEARL("pearl"), TOMBE("tombe"), SAC("sac"),
        EMBLEM("emblem"), HOME("home"), FLAG("flag"), PROGRESS("progress"), CALENDAR("calendar");

        private final ResourceLocation texture;

        Icon(final String asset) {
            this.texture = asset == null ? null : DistrictMenuArt.texture("icon-" + asset);
        }

        ResourceLocation texture() {
            return this.texture;
        }
    }

    record Destination(String id, String title, String detail, Icon icon) {
    }

    /**
     * Several pages share an icon, and like description() the switch must cover every page.
     */
    static Icon icon(final DistrictPage page) {
        return switch (page) {
            case HOME, HOMES -> Icon.HOME;
            case WARPS, TELEPORT -> Icon.PIN;
            case CLAIMS -> Icon.FLAG;
            case EVENEMENTS -> Icon.CALENDAR;
            case TOMBES -> Icon.TOMBE;
            case SAC, RETRAITS -> Icon.SAC;
            case VENTES, PORTEFEUILLE, VIREMENTS, BOURSE -> Icon.GOLD;
            case CONTRATS, PROFIL, SUCCES, COLLECTIONS, MESSAGES -> Icon.BOOK;
            case ENTREPRISE, AMIS, GROUPES, GUILDES, VOCAL -> Icon.BANNER;
            case CLASSEMENTS, METIERS, COMPETENCES, NIVEAU, SAISON -> Icon.PROGRESS;
            case JOUR, SEMAINE -> Icon.CALENDAR;
            case PARRAINAGE -> Icon.MAP;
        };
    }

    /**
     * Proportional layout of the district menu, fitted to the screen size.
     */
    record Layout(
            int x,
            int y,
            int width,
            int height,
            int headerHeight,
            int tabHeight,
            int sidebarWidth,
            int columns,
            int rows) {

        /**
         * Example for an 854x480 screen with 11 items: width 720 and height 468, header 74, tab 25
         * and sidebar 144. Room is 305, the content space of 558 allows two columns, and rows are
         * clamp(310 / 33, 1, 3) = 3. The frame is placed at (67, 6).
         */
        static Layout fit(final int screenWidth, final int screenHeight, final int count) {
            // Keeps at least a 6-pixel margin on each side of the screen.
            final var width = Math.min(720, screenWidth - 12);
            final var height = Math.min(485, screenHeight - 12);
            final int header = Math.clamp(height / 6, 27, 74);
            final int tab = Math.clamp(height / 14, 16, 25);
            final int sidebar = Math.clamp(width / 5, 68, 153);
            final var room = height - header - tab - 64;
            final var columns = width - sidebar - 18 >= 230 ? 2 : 1;
            var rows = Math.clamp((room + GAP) / 33, 1, 3);
            // Rows never exceed what the item count needs. With a count of 0, (0 + 1) / 2 = 0,
            // which the max raises to 1.
            rows = Math.min(rows, Math.max(1, (count + columns - 1) / columns));
            return new Layout(
                    (screenWidth - width) / 2,
                    (screenHeight - height) / 2,
                    width,
                    height,
                    header,
                    tab,
                    sidebar,
                    columns,
                    rows);
        }

        int tabsY() {
            return this.y + this.headerHeight + 3;
        }

        int contentY() {
            // For the example layout, tabsY is 83 and contentY is 83 + 25 + 5 + 1 = 114.
            return this.tabsY() + this.tabHeight + GAP + 1;
        }

        int contentX() {
            return this.x + this.sidebarWidth + GAP + 3;
        }

        /**
         * In the example, contentX is 219 and the width is 67 + 720 - 9 - 219 = 559.
         */
        int contentWidth() {
            return this.x + this.width - GAP - 4 - this.contentX();
        }

        /**
         * The 33 pixels above the grid hold the page title, the detail line at contentY + 19, and
         * the rule at gridY - 3.
         */
        int gridY() {
            return this.contentY() + 33;
        }

        int footerY() {
            return this.y + this.height - this.tabHeight - GAP - 4;
        }

        int sideRows() {
            // Counts the sidebar buttons that fit between contentY and the bottom, at a pitch of
            // tabHeight + 3, with at least 1.
            return Math.max(1, (this.y + this.height - this.contentY() - (GAP * 2)) / (this.tabHeight + GAP - 2));
        }

        int sideRows(final int entries) {
            // When the entries exceed the rows that fit, one row fewer is reported, but never less
            // than 1.
            return entries > this.sideRows() ? Math.max(1, this.sideRows() - 1) : this.sideRows();
        }

        int capacity() {
            return this.columns * this.rows;
        }

        int cardWidth() {
            // In the example, (559 - 5) / 2 = 277 per card.
            return (this.contentWidth() - GAP * (this.columns - 1)) / this.columns;
        }

        int cardHeight() {
            // In the example, footerY is 440 and gridY is 147, so (440 - 147 - 15) / 3 = 92, which
            // the cap brings down to 66.
            return Math.min(66, (this.footerY() - this.gridY() - GAP * this.rows) / this.rows);
        }

        int cardX(final int index) {
            // Cards are laid out row by row, so with 2 columns index 3 lands in column 1 of row 1.
            return this.contentX() + index % this.columns * (this.cardWidth() + GAP);
        }

        int cardY(final int index) {
            return this.gridY() + index / this.columns * (this.cardHeight() + GAP);
        }

        /**
         * Pages are counted from zero. A total of 0 gives (-1) / capacity = 0 under integer
         * truncation, and 7 items with capacity 6 give page 1.
         */
        int lastPage(final int total) {
            return Math.max(0, (total - 1) / this.capacity());
        }
    }

    /**
     * A button that draws itself as a content card when detail is non-null, and as a styled
     * centred or sidebar button otherwise.
     */
    static final class Control extends Button {
        private final Font font;
        private final Icon icon;
        private final String detail;
        private final boolean selected;
        private final boolean centered;

        Control(
                final Font font,
                final int x,
                final int y,
                final int width,
                final int height,
                final String label,
                final Icon icon,
                final String detail,
                final boolean selected,
                final boolean centered,
                final Runnable action) {
            // The press callback ignores the button argument and only runs the supplied action.
            super(x, y, width, height, Component.literal(label), ignored -> action.run(), DEFAULT_NARRATION);
            this.font = font;
            this.icon = icon;
            this.detail = detail;
            this.selected = selected;
            this.centered = centered;
        }

        @Override
        protected void renderWidget(final GuiGraphics graphics, final int mouseX, final int mouseY, final float delta) {
            final var x = this.getX();
            final var y = this.getY();
            final var w = this.getWidth();
            final var h = this.getHeight();
            final var highlighted = this.isHoveredOrFocused();
            final var card = this.detail != null;

            // Cards get the accent border when selected or hovered, and a warmer fill only when
            // selected.
            if (card) {
                steppedBox(
                        graphics, x, y, w, h,
                        !this.selected && !highlighted ? DistrictMenuArt.LINE : DistrictMenuArt.GOLD,
                        this.selected ? 0xFF57442D : 0xFF222832,
                        this.selected ? 0xFF392D21 : 0xFF161C25);
                this.drawCard(graphics, x, y, w, h);
                return;
            }

            // Selected wins over hover, and hover styling applies only to active buttons.
            final var style = this.selected
                    ? DistrictMenuArt.ButtonStyle.ACTIVE
                    : this.active && highlighted ? DistrictMenuArt.ButtonStyle.HOVER : DistrictMenuArt.ButtonStyle.IDLE;
            if (this.centered) {
                DistrictMenuArt.button(graphics, x, y, w, h, style);
            } else {
                DistrictMenuArt.sideButton(graphics, x, y, w, h, style);
            }
            // Inactive, unselected buttons get a translucent dark overlay on top of their idle
            // style.
            if (!this.active && !this.selected) {
                graphics.fill(x + 3, y + 3, x + w - 3, y + h - 4, 0x400A0A0C);
            }
            // Example, centred: with w 100, a 13-pixel icon (slot 17) and a 40-pixel label, left
            // is x + (100 - 17 - 40) / 2 = x + 21, so icon and label are centred as one group.
            final var iconSize = h >= 24 ? 13 : 10;
            final var iconSlot = this.icon == Icon.NONE ? 0 : iconSize + 4;
            final var label = this.font.plainSubstrByWidth(this.getMessage().getString(), w - iconSlot - 8);
            final var left = this.centered ? x + (w - iconSlot - this.font.width(label)) / 2 : x + 6;
            drawIcon(graphics, this.icon, left, y + (h - iconSize) / 2, iconSize);
            graphics.drawString(this.font, label, left + iconSlot, y + (h - this.font.lineHeight) / 2 + 1,
                    this.active || this.selected ? DistrictMenuArt.INK : DistrictMenuArt.MUTED);
        }

        private void drawCard(final GuiGraphics graphics, final int x, final int y, final int w, final int h) {
            // For h 66, the icon is 30, the separator falls at x + 43, the text starts at x + 49,
            // and the text width is w - 62.
            final var iconSize = Math.clamp(h - 12, 12, 30);
            final var separator = x + iconSize + 13;
            final var textX = separator + 6;
            final var textWidth = x + w - textX - 13;
            drawIcon(graphics, this.icon, x + 6, y + (h - iconSize) / 2, iconSize);
            graphics.fill(separator, y + 5, separator + 1, y + h - 5, DistrictMenuArt.LINE);
            graphics.drawString(this.font, Component.literal(this.font.plainSubstrByWidth(this.getMessage().getString(),
                            textWidth)).withStyle(ChatFormatting.BOLD), textX, y + (h >= 39 ? 8 : 5),
                    DistrictMenuArt.INK);

            // Detail lines wrap to textWidth, and the loop stops before any line that would cross
            // 3 pixels above the card bottom.
            var detailY = y + (h >= 39 ? 22 : 16);
            for (final var line : this.font.split(Component.literal(this.detail), textWidth)) {
                if (detailY + this.font.lineHeight > y + h - 3) {
                    break;
                }
                graphics.drawString(this.font, line, textX, detailY, DistrictMenuArt.MUTED);
                detailY += this.font.lineHeight + 1;
            }
            // The chevron is drawn near the right edge, about half-way down the card.
            graphics.drawString(this.font, "›", x + w - 10, y + h / 2 - 4, DistrictMenuArt.GOLD);
        }
    }
}
