/*
 * Runs the five startup checks in a fixed order: server, launcher catalogue, mod comparison, mod
 * download and account session. It reports each phase through a Step consumer as RUNNING and then
 * DONE or SKIPPED. An IOException from one check only skips that phase, so later checks still run.
 * Every phase except the server adds a readable warning on failure. Results and the joined
 * warnings come back in one Result; an InterruptedException ends the run immediately.
 */
package fr.torlefen.launcher.ui;

import fr.torlefen.launcher.auth.MinecraftSession;
import fr.torlefen.launcher.game.GameEngine;
import fr.torlefen.launcher.network.MinecraftServerStatus;
import fr.torlefen.launcher.update.LauncherUpdate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Oriente les vérifications de démarrage et garde leurs résultats indépendants.
 */
final class StartupPreparation {
    enum Phase { SERVER, LAUNCHER, MOD_CHECK, MOD_DOWNLOAD, ACCOUNT }
    enum State { RUNNING, DONE, SKIPPED }

    /**
     * One Phase can emit several RUNNING steps during the mod download, each with a new detail
     * text.
     */
    record Step(Phase phase, State state, String detail) {}
    /**
     * Any of server, release, mods or session is null when its check failed or returned nothing.
     * notice holds the warnings joined by spaces and is empty when none were raised.
     */
    record Result(MinecraftServerStatus.Result server, LauncherUpdate.Release release,
                  GameEngine.ModUpdate mods, MinecraftSession session, String notice) {}

    @FunctionalInterface interface Check<T> { T run() throws IOException, InterruptedException; }
    @FunctionalInterface
    interface ModDownload { boolean run(Consumer<String> listener) throws IOException, InterruptedException; }
    /**
     * Each check is passed in as a callable, so run decides order and error handling while the
     * callers supply the actual work.
     */
    record Checks(Check<MinecraftServerStatus.Result> server,
                  Check<Optional<LauncherUpdate.Release>> release,
                  Check<GameEngine.ModUpdate> mods,
                  ModDownload download,
                  Check<MinecraftSession> account) {}

    private StartupPreparation() {}

    static Result run(Checks checks, boolean installed, Consumer<Step> steps) throws InterruptedException {
        List<String> warnings = new ArrayList<>();
        step(steps, Phase.SERVER, State.RUNNING, "Contact avec le serveur Minecraft");
        MinecraftServerStatus.Result server = null;
        try {
            server = checks.server().run();
            step(steps, Phase.SERVER, State.DONE, "");
        } catch (IOException exception) {
            // A server failure only skips the phase and adds no warning, unlike the other checks.
            step(steps, Phase.SERVER, State.SKIPPED, "Indisponible");
        }
        step(steps, Phase.LAUNCHER, State.RUNNING, "Lecture du catalogue du launcher");
        LauncherUpdate.Release launcher = null;
        try {
            // An empty Optional becomes null and still counts as done with no detail; a present
            // release reports "Mise à jour proposée".
            launcher = checks.release().run().orElse(null);
            step(steps, Phase.LAUNCHER, State.DONE, launcher == null ? "" : "Mise à jour proposée");
        } catch (IOException exception) {
            step(steps, Phase.LAUNCHER, State.SKIPPED, "Indisponible");
            warnings.add("Le catalogue du launcher est indisponible.");
        }

        step(steps, Phase.MOD_CHECK, State.RUNNING, "Comparaison du manifeste et des fichiers locaux");
        GameEngine.ModUpdate mods = null;
        try {
            mods = checks.mods().run();
            step(steps, Phase.MOD_CHECK, State.DONE, "");
        } catch (IOException exception) {
            step(steps, Phase.MOD_CHECK, State.SKIPPED, "Indisponible");
            warnings.add("Le modpack n’a pas pu être vérifié.");
        }
        // The download runs only when the check succeeded, reported a required update, and the
        // game is installed; each other case is skipped with its own reason.
        if (mods == null) {
            step(steps, Phase.MOD_DOWNLOAD, State.SKIPPED, "Vérification indisponible");
        } else if (!mods.required()) {
            step(steps, Phase.MOD_DOWNLOAD, State.SKIPPED, "Aucune mise à jour");
        } else if (!installed) {
            step(steps, Phase.MOD_DOWNLOAD, State.SKIPPED, "À l’installation du jeu");
        } else {
            step(steps, Phase.MOD_DOWNLOAD, State.RUNNING, "Synchronisation des mods");
            try {
                boolean updated = checks.download().run(
                        detail -> step(steps, Phase.MOD_DOWNLOAD, State.RUNNING, detail));
                if (updated) {
                    // After a successful download, the mod result is replaced by one with nothing
                    // required, so the Result no longer reports a pending update.
                    mods = new GameEngine.ModUpdate(false, 0L);
                    step(steps, Phase.MOD_DOWNLOAD, State.DONE, "");
                } else {
                    // A false return means the download did not happen, reported here as the
                    // profile being in use, so the phase is skipped with a warning instead of
                    // marked done.
                    step(steps, Phase.MOD_DOWNLOAD, State.SKIPPED, "Profil déjà utilisé");
                    warnings.add("La mise à jour des mods attend que le profil soit libre.");
                }
            } catch (IOException exception) {
                step(steps, Phase.MOD_DOWNLOAD, State.SKIPPED, "À réessayer");
                warnings.add("La mise à jour des mods est disponible depuis l’accueil.");
            }
        }

        step(steps, Phase.ACCOUNT, State.RUNNING, "Vérification de la session enregistrée");
        MinecraftSession session = null;
        try {
            session = checks.account().run();
            step(steps, Phase.ACCOUNT, State.DONE,
                    session == null ? "Connexion requise" : "");
        } catch (IOException exception) {
            step(steps, Phase.ACCOUNT, State.SKIPPED, "Session indisponible");
            warnings.add("Impossible de renouveler la session Microsoft. Tu peux te reconnecter.");
        }
        return new Result(server, launcher, mods, session, String.join(" ", warnings));
    }

    private static void step(Consumer<Step> steps, Phase phase, State state, String detail) {
        steps.accept(new Step(phase, state, detail));
    }
}
