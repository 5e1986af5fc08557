/*
 * Client menu screen that shows pages sent back over a network channel and sends requests for
 * them. Pressing the key binding, or receiving an unrequested view while no screen is open,
 * creates the screen. Each request sets waitingFor. Each reply goes through show into update,
 * which stores the lines, strips a trailing "Page n/m" line and then rebuilds the widgets. init
 * always lays out the close button, section tabs and sidebar, then builds either the warp card
 * grid or the detail rows with their footer. The footer has three modes: an Actions button, a grid
 * of actions, or a form for one action.
 */
package fr.velvirex.launcher.district;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.lwjgl.glfw.GLFW;

/**
 * The constructor is private, so instances come only from open and show, and both go through
 * setScreen so that init runs.
 */
public final class DistrictClient extends Screen
{
    /**
     * Section names are compared with page.section and passed to DistrictPage.section. Their order
     * sets the tab order.
     */
    private static final String[] SECTIONS = {"Survie", "Économie", "Progression", "Communauté"};
    private static final int LIST_PADDING = 4;
    private static final int LIST_GAP = 3;
    /**
     * Indexed in parallel with SECTIONS, so both arrays must keep the same length or
     * initNavigation runs past the end of this one.
     */
    private static final WarpMenu.Icon[] TAB_ICONS = {WarpMenu.Icon.HOME, WarpMenu.Icon.GOLD, WarpMenu.Icon.PROGRESS, WarpMenu.Icon.BANNER};
    /**
     * Must match the whole line, for example "Page 3/7". Leading zeros and a page 0 are rejected.
     */
    private static final Pattern PAGINATION = Pattern.compile("Page ([1-9][0-9]*)/([1-9][0-9]*)");
    /**
     * Defaults to K. It is registered on the mod bus in register and polled once per client tick
     * in tick.
     */
    private static final KeyMapping MENU = new KeyMapping(
        "key.torlefen_launcher.menu",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_K,
        "key.categories.torlefen_launcher");

    /**
     * Restored by onClose. It is null when the menu was opened by the key or by a pushed view, so
     * closing returns to the game.
     */
    private final Screen parent;
    private DistrictPage page = DistrictPage.HOME;
    /**
     * Page of the last request sent. It is cleared when a view for that page arrives. While it is
     * set, the empty-state texts read as loading, and show lets a HUD reply for that page through
     * to this screen.
     */
    private DistrictPage waitingFor;
    private String section = SECTIONS[0];
    /**
     * Holds the received lines, minus any trailing pagination line.
     */
    private List<String> lines = List.of();
    private String message = "";
    /**
     * Index of the first sidebar page shown.
     */
    private int navigationOffset;
    /**
     * Pixel scroll of the detail rows, kept between 0 and maxContentOffset.
     */
    private int contentOffset;
    private List<DetailRow> rows = List.of();
    private int contentHeight;
    /**
     * With selected, this picks the footer mode: neither set shows the Actions button, this flag
     * shows the grid, and a selected action shows the form.
     */
    private boolean choosingAction;
    /**
     * One-based page numbers parsed from the server text, unlike warpPage, which is a zero-based
     * local page.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    private DistrictPage.Action selected;
    private EditBox argument;
    private WarpMenu.Layout layout;
    private List<WarpMenu.Destination> destinations = List.of();
    /**
     * Id of the chosen warp card. An empty string means none.
     */
    private String selectedWarp = "";
    private int warpPage;

    private DistrictClient(Screen parent)
    {
        super(Component.literal("Menu TorleFen"));
        this.parent = parent;
    }

    /**
     * Must run once with the mod event bus. Key registration goes on that bus, the tick listener
     * on the game bus, and incoming views are routed to show.
     */
    public static void register(IEventBus modBus)
    {
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(MENU));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, DistrictClient::tick);
        DistrictNetwork.onClientView(DistrictClient::show);
        DistrictHud.register(modBus);
    }

    static KeyMapping menuBinding()
    {
        return MENU;
    }

    /**
     * consumeClick takes one queued press per tick. The menu opens only with no other screen, a
     * player and a connection. If the channel is missing, an action-bar message is shown instead
     * of an empty menu.
     */
    private static void tick(ClientTickEvent.Post event)
    {
        if (MENU.consumeClick())
        {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen == null && mc.player != null && mc.getConnection() != null)
            {
                if (!NetworkRegistry.hasChannel(mc.getConnection(), DistrictNetwork.Request.TYPE.id()))
                {
                    mc.player.displayClientMessage(Component.literal("Le serveur actuel ne propose pas le menu TorleFen."), true);
                    return;
                }
                open(mc, DistrictPage.HOME, null);
            }
        }
    }

    /**
     * The screen is shown before the request because request does nothing while minecraft is still
     * null, and setScreen sets it.
     */
    static void open(Minecraft mc, DistrictPage page, Screen parent)
    {
        DistrictClient screen = new DistrictClient(parent);
        mc.setScreen(screen);
        screen.request(page, "", "");
    }

    /**
     * The HUD sees every view first. A view it reports as its own reaches this screen only when
     * the screen is waiting for that same page. Any other view updates the open menu, or opens a
     * new one when no screen at all is shown; otherwise it is dropped.
     */
    private static void show(DistrictNetwork.View view)
    {
        Minecraft mc = Minecraft.getInstance();
        DistrictClient screen = mc.screen instanceof DistrictClient active ? active : null;
        boolean hudReply = DistrictHud.receive(mc, view);
        if (hudReply && (screen == null || screen.waitingFor == null || !screen.waitingFor.name().equals(view.page())))
        {
            return;
        }
        if (screen == null)
        {
            if (mc.screen == null && mc.player != null)
            {
                DistrictClient menu = new DistrictClient(null);
                // Called before setScreen, so update skips rebuilding and the following init
                // builds from the stored state.
                menu.update(view);
                mc.setScreen(menu);
            }
            return;
        }
        screen.update(view);
    }

    private void update(DistrictNetwork.View view)
    {
        // valueOf throws IllegalArgumentException for a page name that DistrictPage does not
        // define.
        DistrictPage replacement = DistrictPage.valueOf(view.page());
        if (replacement == waitingFor)
        {
            waitingFor = null;
        }
        // Moving to a different page resets scroll, action mode, argument and warp selection. A
        // reply for the same page, such as after an action, keeps them.
        if (replacement != page)
        {
            contentOffset = 0;
            selected = null;
            choosingAction = false;
            argument = null;
            selectedWarp = "";
            warpPage = 0;
        }
        page = replacement;
        // HOME has no section of its own, so the tabs keep showing the last section.
        if (page != DistrictPage.HOME)
        {
            section = page.section;
        }
        lines = view.lines();
        int shownPage = currentPage;
        // Reset on every view, so a view without a pagination line shows no page buttons.
        currentPage = 1;
        pageCount = 1;
        if (!lines.isEmpty())
        {
            // For lines ending in "Page 3/7", currentPage becomes 3, pageCount becomes 7 and the
            // last line is dropped from display.
            Matcher pagination = PAGINATION.matcher(lines.getLast());
            if (pagination.matches())
            {
                int nextPage = Integer.parseInt(pagination.group(1));
                if (nextPage != shownPage)
                {
                    contentOffset = 0;
                }
                currentPage = nextPage;
                pageCount = Integer.parseInt(pagination.group(2));
                lines = lines.subList(0, lines.size() - 1);
            }
        }
        message = view.message();
        if (page == DistrictPage.WARPS)
        {
            // A selection that the new list no longer contains is cleared, so Voyager cannot send
            // a missing id.
            destinations = WarpMenu.destinations(lines);
            if (destinations.stream().noneMatch(destination -> destination.id().equals(selectedWarp)))
            {
                selectedWarp = "";
            }
        }
        // minecraft is null before the screen is first shown. init builds the widgets at that
        // point instead.
        if (minecraft != null)
        {
            rebuildWidgets();
        }
    }

    @Override
    protected void init()
    {
        // Recomputed on every init, including resizes, from the screen size and the number of
        // warps.
        layout = WarpMenu.Layout.fit(width, height, destinations.size());
        control(layout.x() + layout.width() - 26, layout.y() + 6, 19, 17, "×", WarpMenu.Icon.NONE, null, false, true, this::onClose).setTooltip(Tooltip.create(Component.literal("Fermer")));
        initNavigation();

        if (page == DistrictPage.WARPS)
        {
            initWarps();
            return;
        }
        initDetail();
    }

    private void initNavigation()
    {
        // For example, a layout width of 300 gives (300 - 13) / 4 = 71 per tab, and each button is
        // 68 wide with a 3-pixel gap.
        int tabWidth = (layout.width() - 13) / SECTIONS.length;
        for (int i = 0; i < SECTIONS.length; i++)
        {
            String item = SECTIONS[i];
            boolean active = item.equals(section);
            control(layout.x() + 6 + i * tabWidth, layout.tabsY(), tabWidth - 3, layout.tabHeight(), item, TAB_ICONS[i], null, active, true, () ->
            {
                navigationOffset = 0;
                // Switching section resets sidebar scroll and requests that section's first page.
                request(DistrictPage.section(item).getFirst(), "", "");
            }).active = page == DistrictPage.HOME || !active;
        }

        List<DistrictPage> pages = DistrictPage.section(section);
        int visible = layout.sideRows(pages.size());
        // The offset is clamped so the last window stays full. For example, 9 pages with 6 visible
        // allows offsets 0 to 3.
        navigationOffset = Math.clamp(navigationOffset, 0, Math.max(0, pages.size() - visible));
        for (int index = 0; index < visible && index + navigationOffset < pages.size(); index++)
        {
            DistrictPage target = pages.get(index + navigationOffset);
            int y = layout.contentY() + 6 + index * (layout.tabHeight() + LIST_GAP);
            control(layout.x() + 6, y, layout.sidebarWidth() - 6, layout.tabHeight(), target.title, WarpMenu.icon(target), null,
                target == page, false, () -> request(target, "", "")).active = target != page;
        }
        // Arrows appear only when pages overflow, each taking half the sidebar width minus
        // margins, and each is disabled at its end.
        if (pages.size() > visible)
        {
            int side = (layout.sidebarWidth() - 8) / 2;
            control(layout.x() + 6, layout.footerY(), side, layout.tabHeight(), "▲", WarpMenu.Icon.NONE, null,
                false, true, () -> scrollNavigation(-1)).active = navigationOffset > 0;
            control(layout.x() + 8 + side, layout.footerY(), side, layout.tabHeight(), "▼", WarpMenu.Icon.NONE, null,
                false, true, () -> scrollNavigation(1)).active = navigationOffset + visible < pages.size();
        }
    }

    /**
     * Uses the same clamp as initNavigation and rebuilds only when the offset really changes. The
     * sidebar arrows and the mouse wheel over the sidebar both call it.
     */
    private void scrollNavigation(int direction)
    {
        int total = DistrictPage.section(section).size();
        int updated = Math.clamp(navigationOffset + direction, 0, Math.max(0, total - layout.sideRows(total)));
        if (updated != navigationOffset)
        {
            navigationOffset = updated;
            rebuildWidgets();
        }
    }

    private void initDetail()
    {
        int right = layout.contentX();
        int contentWidth = layout.contentWidth();
        // Rows are wrapped again on each init because the wrapping depends on the content width.
        // Blank lines are dropped.
        rows = lines.stream().filter(line -> !line.isBlank()).map(line -> detailRow(line, contentWidth)).toList();
        contentHeight = rows.stream().mapToInt(this::rowHeight).sum();
        // The offset is clamped again because a resize or a new view can shrink contentHeight.
        contentOffset = Math.clamp(contentOffset, 0, maxContentOffset());
        if (choosingAction)
        {
            initActionGrid();
            return;
        }

        int footer = layout.footerY();
        int available = contentWidth;
        if (selected != null)
        {
            initActionForm(right, available, footer);
            return;
        }
        if (pageCount > 1)
        {
            // With 200 pixels available, stepWidth is 42. The Actions button then starts 45 pixels
            // further right and is 200 - 90 = 110 wide.
            int stepWidth = Math.min(42, available / 4);
            control(right, footer, stepWidth, layout.tabHeight(), "‹ " + currentPage, WarpMenu.Icon.NONE, null, false, true, () -> browse(currentPage - 1)).active = currentPage > 1;
            // Next is disabled at the last page, and never goes past page 999.
            control(right + available - stepWidth, footer, stepWidth, layout.tabHeight(), pageCount + " ›", WarpMenu.Icon.NONE, null, false, true, () -> browse(currentPage + 1)).active = currentPage < Math.min(999, pageCount);
            right += stepWidth + 3;
            available -= stepWidth * 2 + 6;
        }
        if (!page.actions.isEmpty())
        {
            // Opening the grid is local only and sends no request.
            control(right, footer, available, layout.tabHeight(), "Actions", WarpMenu.icon(page), null, false, true, () ->
            {
                choosingAction = true;
                rebuildWidgets();
            });
        }
    }

    private void initActionGrid()
    {
        List<DistrictPage.Action> actions = page.actions;
        ActionGrid grid = ActionGrid.fit(layout, actions.size());
        for (int i = 0; i < actions.size(); i++)
        {
            DistrictPage.Action action = actions.get(i);
            // Cells are filled row by row. With 3 columns, action 4 goes to column 1 of row 1.
            int x = layout.contentX() + i % grid.columns() * (grid.width() + LIST_GAP);
            int y = layout.gridY() + i / grid.columns() * (grid.height() + LIST_GAP);
            control(x, y, grid.width(), grid.height(), action.label(), WarpMenu.Icon.NONE, null, false, true, () -> choose(action));
        }
        control(layout.contentX(), layout.footerY(), layout.contentWidth(), layout.tabHeight(), "Retour", WarpMenu.Icon.NONE, null, false, true, this::cancelAction);
    }

    /**
     * The back button is 21 wide and Confirmer takes up to a third of the width. The text box is
     * created anew on each init but keeps the previous text, so a resize or a reply for the same
     * page does not lose typed input.
     */
    private void initActionForm(int right, int available, int footer)
    {
        int back = 21;
        int submit = Math.min(79, available / 3);
        control(right, footer, back, layout.tabHeight(), "‹", WarpMenu.Icon.NONE, null, false, true, this::cancelAction);
        // Actions with an empty hint take no text, and submitAction then sends an empty argument.
        if (!selected.hint().isEmpty())
        {
            String oldArgument = argument == null ? "" : argument.getValue();
            argument = new EditBox(font, right + back + 3, footer, available - back - submit - 6, layout.tabHeight(), Component.literal(selected.hint()));
            argument.setMaxLength(160);
            argument.setTextColor(DistrictMenuArt.INK);
            argument.setHint(Component.literal(selected.hint()));
            argument.setValue(oldArgument);
            addRenderableWidget(argument);
            setInitialFocus(argument);
        }
        control(right + available - submit, footer, submit, layout.tabHeight(), "Confirmer", WarpMenu.Icon.NONE, null, true, true, this::submitAction);
    }

    private void submitAction()
    {
        // The input is stripped before sending. The selection stays until a reply moves to another
        // page or the player cancels.
        String value = argument == null ? "" : argument.getValue().strip();
        request(page, selected.id(), value);
    }

    /**
     * Returns to the Actions button without any request.
     */
    private void cancelAction()
    {
        choosingAction = false;
        selected = null;
        argument = null;
        rebuildWidgets();
    }

    private int listBottom()
    {
        // With no footer controls the list runs to near the panel bottom. Otherwise it stops
        // LIST_PADDING above the footer.
        return page.actions.isEmpty() && pageCount <= 1 ? layout.y() + layout.height() - 7 : layout.footerY() - LIST_PADDING;
    }

    private int maxContentOffset()
    {
        // For example, 300 pixels of rows in a 200-pixel viewport give 100. The result is 0 when
        // everything fits, or when the viewport has no height.
        return Math.max(0, contentHeight - Math.max(0, listBottom() - layout.gridY()));
    }

    /**
     * Uses two columns for "label : value" lines when the width is at least 175, the label is 1 to
     * 36 characters long and a value follows. For example, "Argent : 120" splits at 6, giving the
     * bold label "Argent" and the value "120". Any other line wraps across the full width, at
     * least 16 pixels.
     */
    private DetailRow detailRow(String line, int available)
    {
        int content = Math.max(16, available - 8 - 10);
        int split = line.indexOf(" : ");
        int column = Math.min(115, available / 3);
        if (available < 175 || split < 1 || split > 36 || split + 3 >= line.length())
        {
            return new DetailRow(0, List.of(), font.split(Component.literal(line), content));
        }
        return new DetailRow(column,
            font.split(Component.literal(line.substring(0, split)).withStyle(ChatFormatting.BOLD), column - 8),
            font.split(Component.literal(line.substring(split + 3)), content - column));
    }

    private int rowHeight(DetailRow row)
    {
        // The taller column decides the height. With a 9-pixel font, two lines give 2 * 11 + 8 + 3
        // = 33, and the last 3 pixels are the gap below the row.
        return Math.max(row.label().size(), row.value().size()) * (font.lineHeight + 2) + 8 + 3;
    }

    /**
     * A column of 0 marks a single-column row with an empty label.
     */
    private record DetailRow(int column, List<FormattedCharSequence> label, List<FormattedCharSequence> value) {}

    private void initWarps()
    {
        int lastPage = layout.lastPage(destinations.size());
        // Jumps to the page that holds the selected warp, so it stays visible when a resize
        // changes capacity.
        if (!selectedWarp.isEmpty())
        {
            for (int i = 0; i < destinations.size(); i++)
            {
                if (destinations.get(i).id().equals(selectedWarp))
                {
                    warpPage = i / layout.capacity();
                    break;
                }
            }
        }
        warpPage = Math.clamp(warpPage, 0, lastPage);
        // With a capacity of 8, page 2 shows indexes 16 to 23, or fewer on the last page.
        int first = warpPage * layout.capacity();
        for (int index = first; index < Math.min(first + layout.capacity(), destinations.size()); index++)
        {
            int cell = index - first;
            WarpMenu.Destination destination = destinations.get(index);
            WarpMenu.Control card = control(layout.cardX(cell), layout.cardY(cell), layout.cardWidth(), layout.cardHeight(),
                destination.title(), destination.icon(), destination.detail(), destination.id().equals(selectedWarp), false, () ->
                {
                    // Selecting a card is local only: it clears the message and waits for Voyager.
                    selectedWarp = destination.id();
                    message = "";
                    rebuildWidgets();
                });
            if (destination.id().equals(selectedWarp))
            {
                setInitialFocus(card);
            }
        }

        int x = layout.contentX();
        int w = layout.contentWidth();
        // Pagers appear only when there is more than one page. They take their width from the
        // Voyager button.
        if (lastPage > 0)
        {
            int pagerWidth = Math.min(49, w / 4);
            control(x, layout.footerY(), pagerWidth, layout.tabHeight(), "‹ " + (warpPage + 1), WarpMenu.Icon.NONE, null, false, true, () -> showWarpPage(warpPage - 1)).active = warpPage > 0;
            control(x + w - pagerWidth, layout.footerY(), pagerWidth, layout.tabHeight(), (lastPage + 1) + " ›", WarpMenu.Icon.NONE, null, false, true, () -> showWarpPage(warpPage + 1)).active = warpPage < lastPage;
            x += pagerWidth + 4;
            w -= (pagerWidth + 4) * 2;
        }
        // Sends the "warp" action with the selected id, and is disabled until a card is chosen.
        control(x, layout.footerY(), w, layout.tabHeight(), "Voyager", WarpMenu.Icon.PEARL, null, !selectedWarp.isEmpty(), true, () -> request(DistrictPage.WARPS, "warp", selectedWarp)).active = !selectedWarp.isEmpty();
    }

    /**
     * Every button goes through here so that it is registered as a widget. rebuildWidgets then
     * clears them all before init.
     */
    private WarpMenu.Control control(int x, int y, int w, int h, String label, WarpMenu.Icon icon, String detail, boolean active, boolean action, Runnable onPress)
    {
        return addRenderableWidget(new WarpMenu.Control(font, x, y, w, h, label, icon, detail, active, action, onPress));
    }

    /**
     * Clears the selection when the page changes, because otherwise initWarps would jump straight
     * back to the page of the selected warp.
     */
    private void showWarpPage(int number)
    {
        int target = Math.clamp(number, 0, layout.lastPage(destinations.size()));
        if (warpPage == target)
        {
            return;
        }
        warpPage = target;
        selectedWarp = "";
        rebuildWidgets();
    }

    private void choose(DistrictPage.Action action)
    {
        selected = action;
        choosingAction = false;
        // Cleared so that the form for a newly chosen action starts with an empty box.
        argument = null;
        rebuildWidgets();
    }

    private void browse(int number)
    {
        contentOffset = 0;
        // Asks for the given page number through the "browse" action. The new numbers arrive in
        // the reply's pagination line.
        request(page, "browse", Integer.toString(number));
    }

    private void request(DistrictPage requested, String action, String arg)
    {
        // Silently does nothing before the screen is shown, without a connection, or when the
        // channel is missing. waitingFor then stays unchanged.
        if (minecraft == null || minecraft.getConnection() == null || !NetworkRegistry.hasChannel(minecraft.getConnection(), DistrictNetwork.Request.TYPE.id()))
        {
            return;
        }
        waitingFor = requested;
        DistrictHud.sendMenu(this, new DistrictNetwork.Request(requested.name(), action, arg));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // Draw order is backdrop, frame, body and then widgets, so the buttons sit above the rows
        // and the accent line sits above the text box.
        DistrictMenuArt.backdrop(graphics, width, height);
        WarpMenu.frame(graphics, font, layout, page, message);
        if (page == DistrictPage.WARPS && destinations.isEmpty())
        {
            // An empty warp list reads as a search in progress while a request is still pending.
            WarpMenu.empty(graphics, font, layout, waitingFor == null ? "Aucune destination disponible." : "Recherche des destinations…");
        }
        else if (page != DistrictPage.WARPS && !choosingAction)
        {
            renderDetail(graphics);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        if (selected != null && argument != null)
        {
            graphics.fill(argument.getX(), argument.getY() + argument.getHeight() - 1, argument.getX() + argument.getWidth(), argument.getY() + argument.getHeight(), DistrictMenuArt.GOLD);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // The backdrop and panel are drawn in render.
    }

    /**
     * The scissor clips rows to the viewport. Rows partly above the top are still drawn and
     * clipped, and the loop stops once it passes the bottom.
     */
    private void renderDetail(GuiGraphics graphics)
    {
        if (rows.isEmpty())
        {
            WarpMenu.empty(graphics, font, layout, waitingFor == null ? "Aucune information disponible." : "Chargement…");
            return;
        }

        int x = layout.contentX();
        int right = x + layout.contentWidth();
        int top = layout.gridY();
        int bottom = listBottom();
        int y = top - contentOffset;
        graphics.enableScissor(x, top, right, bottom);
        for (DetailRow row : rows)
        {
            int height = rowHeight(row);
            if (y + height > top)
            {
                int rowBottom = y + height - 3;
                graphics.fillGradient(x, y, right - 5, rowBottom, 0xF0222730, 0xF0181E26);
                graphics.renderOutline(x, y, right - 5 - x, rowBottom - y, DistrictMenuArt.LINE);
                int textX = x + LIST_PADDING + 2;
                if (row.column() > 0)
                {
                    // The shaded label column ends at a one-pixel accent divider, and the value
                    // text starts after it.
                    int divider = x + row.column();
                    graphics.fill(x + 1, y + 1, divider, rowBottom - 1, 0x4010161E);
                    graphics.fill(divider, y + 4, divider + 1, rowBottom - 4, DistrictMenuArt.GOLD);
                    drawLines(graphics, row.label(), textX, y + 4, DistrictMenuArt.INK);
                    textX += row.column();
                }
                else
                {
                    graphics.fill(x, y + 3, x + 1, rowBottom - 3, DistrictMenuArt.GOLD);
                }
                drawLines(graphics, row.value(), textX, y + 4, row.column() > 0 ? DistrictMenuArt.MUTED : DistrictMenuArt.INK);
            }
            y += height;
            if (y >= bottom)
            {
                break;
            }
        }
        graphics.disableScissor();

        int viewport = bottom - top;
        // For example, a 200-pixel viewport with 400 pixels of content gives a 100-pixel thumb. At
        // offset 100 of a maximum of 200, the thumb starts 50 pixels down.
        if (viewport > 0 && contentHeight > viewport)
        {
            graphics.fill(right - 3, top, right, bottom, DistrictMenuArt.LINE);
            int thumb = Math.clamp(viewport * viewport / contentHeight, Math.min(4, viewport), viewport);
            // maxContentOffset is positive here because contentHeight exceeds the viewport.
            int start = top + contentOffset * (viewport - thumb) / maxContentOffset();
            graphics.fill(right - 3, start, right, start + thumb, DistrictMenuArt.GOLD);
        }
    }

    private void drawLines(GuiGraphics graphics, List<FormattedCharSequence> content, int x, int y, int color)
    {
        for (FormattedCharSequence line : content)
        {
            graphics.drawString(font, line, x, y, color);
            y += font.lineHeight + 2;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        // Scrolling the wheel up gives a positive scrollY, which maps to -1 and moves toward the
        // top.
        int direction = (int) -Math.signum(scrollY);
        if (direction == 0 || mouseY < layout.contentY())
        {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // The wheel scrolls the sidebar when the pointer is left of the content area, and the
        // content or the warp pages otherwise.
        if (mouseX < layout.contentX())
        {
            scrollNavigation(direction);
            return true;
        }
        return scrollContent(direction);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers)
    {
        // Widgets and the base screen are asked first, so Escape and typing into the focused text
        // box take precedence.
        if (super.keyPressed(key, scanCode, modifiers))
        {
            return true;
        }
        if (key == GLFW.GLFW_KEY_PAGE_UP)
        {
            return scrollContent(-1);
        }
        if (key == GLFW.GLFW_KEY_PAGE_DOWN)
        {
            return scrollContent(1);
        }
        // Enter submits only while the argument box has focus.
        if (key == GLFW.GLFW_KEY_ENTER && selected != null && argument != null && argument.isFocused())
        {
            submitAction();
            return true;
        }
        return false;
    }

    /**
     * On warps each step turns a whole page. Detail rows move one text line per step. It returns
     * false when the grid is shown or nothing can scroll.
     */
    private boolean scrollContent(int direction)
    {
        if (page == DistrictPage.WARPS)
        {
            showWarpPage(warpPage + direction);
            return true;
        }
        if (!choosingAction && maxContentOffset() != 0)
        {
            contentOffset = Math.clamp(contentOffset + direction * (font.lineHeight + 2), 0, maxContentOffset());
            return true;
        }
        return false;
    }

    /**
     * Places up to 3 columns when the content is at least 130 wide, otherwise 2, and never more
     * columns than actions. Row height stays between 11 and the tab height. For example, 5 actions
     * in 200 pixels give 3 columns, 2 rows and (200 - 6) / 3 = 64 pixels per cell.
     */
    record ActionGrid(int columns, int rows, int width, int height)
    {
        static ActionGrid fit(WarpMenu.Layout layout, int actions)
        {
            int columns = Math.min(Math.max(1, actions), layout.contentWidth() >= 130 ? 3 : 2);
            int rows = Math.max(1, (actions + columns - 1) / columns);
            int width = (layout.contentWidth() - LIST_GAP * (columns - 1)) / columns;
            int room = layout.footerY() - layout.gridY() - LIST_GAP;
            int height = Math.clamp((room - LIST_GAP * (rows - 1)) / rows, 11, layout.tabHeight());
            return new ActionGrid(columns, rows, width, height);
        }
    }

    @Override
    public boolean isPauseScreen()
    {
        // The game keeps running while the menu is open.
        return false;
    }

    @Override
    public void onClose()
    {
        if (minecraft != null)
        {
            // Returns to the parent screen, or closes to the game when there is none.
            minecraft.setScreen(parent);
        }
    }
}
