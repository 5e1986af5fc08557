/*
 * Carries the district menu between client and server. The client sends a Request naming a page,
 * an action and its argument; the server answers with a View of that page: its lines, cut into
 * pages of PAGE_LINES ending with a "Page n/m" line when they do not fit in one, and the reply or
 * refusal of the action as its message. The progression pages read DistrictProgress.view, the
 * events page eventSummary and the warps page the server's warp ids; the other pages have no logic
 * on this server and answer with no lines. On the client every View goes to the listener that
 * onClientView set.
 */
package fr.velvirex.launcher.district;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Échanges du menu du District entre le client et le serveur. */
final class DistrictNetwork {
    /**
     * Lines of one page of a long answer, not counting the "Page n/m" line.
     */
    static final int PAGE_LINES = 10;

    /**
     * Replaced by onClientView; until then views are dropped.
     */
    private static Consumer<View> clientView = view -> {};

    private DistrictNetwork() {}

    /**
     * page is a DistrictPage name. action is empty to read the page, "browse" to read page arg of
     * a long answer, "warp" to travel to the warp arg, or the id of one of the page's actions.
     */
    public record Request(String page, String action, String arg) implements CustomPacketPayload {
        public static final Type<Request> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("torlefen_launcher", "district_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Request::page,
                ByteBufCodecs.STRING_UTF8, Request::action,
                ByteBufCodecs.STRING_UTF8, Request::arg,
                Request::new);

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    /**
     * message is empty unless the view answers an action.
     */
    public record View(String page, List<String> lines, String message) implements CustomPacketPayload {
        public static final Type<View> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("torlefen_launcher", "district_view"));
        public static final StreamCodec<RegistryFriendlyByteBuf, View> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, View::page,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), View::lines,
                ByteBufCodecs.STRING_UTF8, View::message,
                View::new);

        @Override
        public Type<View> type() {
            return TYPE;
        }
    }

    /**
     * Registers both payloads on the mod bus, on every side: the client handler is only called on
     * a client.
     */
    static void register(IEventBus modBus) {
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            PayloadRegistrar registrar = event.registrar("1");
            registrar.playToServer(Request.TYPE, Request.CODEC, DistrictNetwork::handleRequest);
            registrar.playToClient(View.TYPE, View.CODEC, (view, context) -> clientView.accept(view));
        });
    }

    static void onClientView(Consumer<View> listener) {
        clientView = listener;
    }

    /**
     * Pushes a page to the player without a request, which opens the menu on a client that shows
     * no screen.
     */
    static void open(ServerPlayer player, DistrictPage page) {
        PacketDistributor.sendToPlayer(player, answer(player, page, "", ""));
    }

    /**
     * Runs on the server thread. A page name that DistrictPage does not define gets no answer.
     */
    private static void handleRequest(Request request, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        DistrictPage page;
        try {
            page = DistrictPage.valueOf(request.page());
        } catch (IllegalArgumentException unknown) {
            return;
        }
        PacketDistributor.sendToPlayer(player, answer(player, page, request.action(), request.arg()));
    }

    /**
     * Applies the action, then reads the page. An action answers on the page's first page.
     */
    static View answer(ServerPlayer player, DistrictPage page, String action, String arg) {
        int number = 1;
        String message = "";
        if (action.equals("browse")) {
            number = pageNumber(arg);
        } else if (page == DistrictPage.WARPS && action.equals("warp")) {
            message = reply(() -> District.warp(player, arg));
        } else if (!action.isEmpty()) {
            message = reply(() -> DistrictProgress.act(player, action, arg));
        }
        return new View(page.name(), lines(player, page, number), message);
    }

    private static String reply(Supplier<String> action) {
        try {
            return action.get();
        } catch (IllegalArgumentException refused) {
            return refused.getMessage();
        }
    }

    /**
     * The warp list is never cut, because the menu pages its cards itself.
     */
    private static List<String> lines(ServerPlayer player, DistrictPage page, int number) {
        if (page == DistrictPage.WARPS) {
            return District.warps(player.server);
        }
        if (page == DistrictPage.EVENEMENTS) {
            return DistrictProgress.eventSummary();
        }
        if (page.section.equals("Progression")) {
            return cut(DistrictProgress.view(player, page.name().toLowerCase(Locale.ROOT)), number);
        }
        return List.of();
    }

    /**
     * Example: 25 lines and page 3 give lines 21 to 25 and "Page 3/3". A number out of range is
     * brought back to the first or last page, and an answer that fits in one page is sent whole.
     */
    static List<String> cut(List<String> lines, int number) {
        int count = (lines.size() + PAGE_LINES - 1) / PAGE_LINES;
        if (count <= 1) {
            return lines;
        }
        int shown = Math.clamp(number, 1, count);
        List<String> page = new ArrayList<>(
                lines.subList((shown - 1) * PAGE_LINES, Math.min(lines.size(), shown * PAGE_LINES)));
        page.add("Page " + shown + "/" + count);
        return page;
    }

    /**
     * The argument of "browse"; anything but a number reads as the first page.
     */
    private static int pageNumber(String arg) {
        try {
            return Integer.parseInt(arg.strip());
        } catch (NumberFormatException notNumber) {
            return 1;
        }
    }
}
