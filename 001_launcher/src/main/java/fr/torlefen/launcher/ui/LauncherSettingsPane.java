/*
 * The launcher's settings page, built from LauncherWindow's card, label, button and scroll helpers.
 * An account card shows the player's name or that nobody is signed in, whether the sign-in is
 * remembered on this computer, and offers sign-out and account switching through the window's
 * callbacks. A preferences card edits the game directory (a folder chooser, or back to the default
 * "jeu" folder of the profile), auto-launch and close-after-launch; its save button hands the new
 * preferences to the window's saver and shows the outcome, including a failed write, in the pane.
 */
package fr.torlefen.launcher.ui;

import static fr.torlefen.launcher.ui.LauncherWindow.button;
import static fr.torlefen.launcher.ui.LauncherWindow.card;
import static fr.torlefen.launcher.ui.LauncherWindow.label;

import fr.torlefen.launcher.LauncherPreferences;
import fr.torlefen.launcher.auth.MinecraftSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

/** Page des paramètres : compte et préférences. */
final class LauncherSettingsPane extends StackPane {
    /** Set on the message label while it reports a failed save, so the stylesheet can colour it. */
    private static final PseudoClass ERROR = PseudoClass.getPseudoClass("error");

    /** Receives the preferences to keep; an IOException means nothing was saved. */
    @FunctionalInterface
    interface Saver { void save(LauncherPreferences preferences) throws IOException; }

    private final Path profileDirectory;
    private final Saver saver;
    private final Label accountName = label("Non connecté", "field-value");
    private final Label accountRemembered = label("", "muted");
    private final Button signOut = button("Se déconnecter", "secondary");
    private final Button switchAccount = button("Changer de compte", "secondary");
    /** Not editable: it changes only through the chooser or the default button. Blank means the default. */
    final TextField gameDirectory = new TextField();
    final CheckBox autoLaunch = new CheckBox("Lancer le jeu automatiquement au démarrage du launcher");
    final CheckBox closeAfterLaunch = new CheckBox("Fermer le launcher une fois le jeu lancé");
    final Button save = button("Enregistrer", "primary");
    final Label message = label("", "settings-message");

    /**
     * signOut returns false when the stored sign-in could not be cleared; the window then reports
     * it itself. switchAccount signs out and starts a new sign-in.
     */
    LauncherSettingsPane(Path profileDirectory, LauncherPreferences preferences, Saver saver,
                         BooleanSupplier signOut, Runnable switchAccount) {
        this.profileDirectory = profileDirectory;
        this.saver = saver;
        this.signOut.setOnAction(event -> signOut.getAsBoolean());
        this.switchAccount.setOnAction(event -> switchAccount.run());
        HBox accountActions = new HBox(10, this.signOut, this.switchAccount);
        accountActions.setAlignment(Pos.CENTER_LEFT);
        VBox account = card("Compte", "user", accountName, accountRemembered, accountActions);

        gameDirectory.setText(preferences.gameDirectory());
        gameDirectory.setEditable(false);
        gameDirectory.setPromptText("Par défaut : " + profileDirectory.resolve("jeu"));
        HBox.setHgrow(gameDirectory, Priority.ALWAYS);
        Button choose = button("Choisir…", "secondary");
        choose.setOnAction(event -> chooseDirectory());
        Button reset = button("Par défaut", "text-button");
        reset.setOnAction(event -> gameDirectory.setText(""));
        HBox directory = new HBox(8, gameDirectory, choose, reset);
        directory.setAlignment(Pos.CENTER_LEFT);
        autoLaunch.setSelected(preferences.autoLaunch());
        closeAfterLaunch.setSelected(preferences.closeAfterLaunch());
        save.setOnAction(event -> save());
        message.setWrapText(true);
        HBox saving = new HBox(12, save, message);
        saving.setAlignment(Pos.CENTER_LEFT);
        VBox preferencesCard = card("Préférences", "gear",
                label("Dossier du jeu", "field-label"), directory, autoLaunch, closeAfterLaunch, saving);

        VBox page = new VBox(20, label("Paramètres", "page-title"), account, preferencesCard);
        page.getStyleClass().add("standalone-page");
        page.setId("page-settings");
        getChildren().add(LauncherWindow.scroll(page));
    }

    /** A null session shows the signed-out state; sign-out stays possible while a sign-in is remembered. */
    void setAccount(MinecraftSession session, boolean remembered) {
        accountName.setText(session == null ? "Non connecté" : session.username());
        accountRemembered.setText(remembered
                ? "Connexion mémorisée sur cet ordinateur"
                : "Connexion non mémorisée");
        signOut.setDisable(session == null && !remembered);
    }

    /** Opens in the current game directory when it exists; cancelling keeps the field as it was. */
    private void chooseDirectory() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Dossier du jeu");
        Path current = gameDirectory.getText().isBlank()
                ? profileDirectory.resolve("jeu") : Path.of(gameDirectory.getText());
        if (Files.isDirectory(current)) chooser.setInitialDirectory(current.toFile());
        File chosen = chooser.showDialog(getScene() == null ? null : getScene().getWindow());
        if (chosen != null) gameDirectory.setText(chosen.getAbsolutePath());
    }

    private void save() {
        try {
            saver.save(new LauncherPreferences(
                    gameDirectory.getText(), autoLaunch.isSelected(), closeAfterLaunch.isSelected()));
            message.setText("Préférences enregistrées.");
            message.pseudoClassStateChanged(ERROR, false);
        } catch (IOException exception) {
            message.setText("Les préférences n’ont pas pu être enregistrées"
                    + (exception.getMessage() == null ? "." : " : " + exception.getMessage()));
            message.pseudoClassStateChanged(ERROR, true);
        }
    }
}
