/*
 * Builds the full-window startup screen and turns progress calls into what it shows. The
 * constructor assembles decorative background layers, a sidebar with account, server and profile
 * facts plus a news button, and a centre column with a progress bar and five stage rows. Callers
 * drive it through stage, progress, done, skipped and finish, which move rows between states and
 * recompute the bar. Those calls share activeStage and stageProgress. Account, server and profile
 * only rewrite their labels in place. Width and height listeners switch a compact pseudo-class and
 * margin for small windows.
 */
package fr.torlefen.launcher.ui;

import java.net.URL;
import java.util.Locale;
import java.util.Objects;

import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/** Pane de pré-chargement. */
final class StartupPane extends StackPane {
    /**
     * COMPACT is toggled on the pane itself by updateDensity, and ONLINE on serverDot by server,
     * so the stylesheet can restyle those states.
     */
    private static final PseudoClass COMPACT = PseudoClass.getPseudoClass("compact");
    private static final PseudoClass ONLINE = PseudoClass.getPseudoClass("online");

    /**
     * Each StageRow holds exactly one of these states, and its lowercase name becomes a style
     * class such as startup-stage-done.
     */
    private enum State { WAITING, ACTIVE, DONE, SKIPPED }

    /**
     * The five rows are in the same order as StartupPreparation.Phase, and stage, done and skipped
     * take an index into this array, so valid indices are 0 to 4.
     */
    private final StageRow[] rows = {
            new StageRow("Connexion au service"),
            new StageRow("Vérification du launcher"),
            new StageRow("Vérification des mods"),
            new StageRow("Téléchargement des mises à jour"),
            new StageRow("Chargement du compte Minecraft")
    };
    private final Label accountName = label("Compte Minecraft", "startup-account-name");
    private final Label accountState = label("Vérification du compte…", "startup-muted");
    private final Label serverState = label("Vérification…", "startup-fact-value");
    private final Label gameVersion = label("—", "startup-fact-value");
    private final Label mods = label("—", "startup-fact-value");
    private final Label updated = label("—", "startup-fact-value");
    private final Label activity = label("", "startup-detail");
    private final Label percent = label("0 %", "startup-percent");
    private final ProgressBar bar = new ProgressBar(0);
    private final StackPane serverDot = new StackPane();
    private final BorderPane panel = new BorderPane();
    /**
     * activeStage is -1 when no row is in progress; stageProgress is the 0..1 fraction of that
     * row, counted as a partial step in the bar.
     */
    private int activeStage = -1;
    private double stageProgress;

    StartupPane(Image logo, Runnable openNews) {
        Objects.requireNonNull(openNews);
        getStyleClass().add("startup");
        setId("launcher-startup");
        // requireNonNull makes a missing startup.css fail here in the constructor rather than
        // leave the pane unstyled.
        getStylesheets().add(Objects.requireNonNull(StartupPane.class.getResource("startup.css")).toExternalForm());

        Region scene = new Region();
        scene.getStyleClass().add("startup-scene");
        // The scene and shade regions are pure backdrop layers, so they ignore the mouse and never
        // block clicks meant for the panel.
        scene.setMouseTransparent(true);
        Region shade = new Region();
        shade.getStyleClass().add("startup-shade");
        shade.setMouseTransparent(true);

        panel.getStyleClass().add("startup-frame");
        panel.setMaxWidth(1310);
        panel.setMaxHeight(820);
        panel.setLeft(sidebar(openNews));
        panel.setCenter(main(logo));
        HBox footer = footer();
        BorderPane.setMargin(footer, new Insets(8, 0, 0, 0));
        panel.setBottom(footer);

        // A StackPane paints later children on top, so the panel sits above shade, which sits
        // above scene.
        getChildren().addAll(scene, shade, panel);
        widthProperty().addListener((ignored, before, after) -> updateDensity());
        heightProperty().addListener((ignored, before, after) -> updateDensity());
        // At construction the size is still zero, so this first call gives the non-compact look
        // and a 24px margin until the listeners fire after layout.
        updateDensity();
    }

    private VBox sidebar(Runnable openNews) {
        StackPane icon = LauncherIcons.create("user");
        icon.getStyleClass().add("startup-account-icon");
        // A zero minimum width lets the account text shrink and truncate instead of widening the
        // sidebar for a long username.
        VBox text = new VBox(4, accountName, accountState);
        text.setMinWidth(0);
        HBox account = new HBox(13, icon, text);
        account.setAlignment(Pos.CENTER_LEFT);
        account.getStyleClass().addAll("startup-side-card", "startup-account");

        serverDot.getStyleClass().add("startup-server-dot");
        HBox server = new HBox(6, serverDot, serverState);
        server.setAlignment(Pos.CENTER_RIGHT);
        VBox facts = new VBox(
                fact("server", "Statut du serveur", server),
                fact("play", "Version installée", gameVersion),
                fact("cube", "Mods installés", mods),
                lastUpdate());
        facts.getStyleClass().addAll("startup-side-card", "startup-facts");

        Label newsTitle = label("Actualités", "startup-news-title");
        Label newsSummary = label("Annonces et notes de mise à jour du serveur.", "startup-muted");
        newsSummary.setWrapText(true);
        VBox newsText = new VBox(4, newsTitle, newsSummary);
        newsText.setAlignment(Pos.CENTER_LEFT);
        newsText.setMinWidth(0);
        HBox.setHgrow(newsText, Priority.ALWAYS);
        Label arrow = label("›", "startup-news-arrow");
        arrow.setMinWidth(Region.USE_PREF_SIZE);
        HBox content = new HBox(11, LauncherIcons.create("news"), newsText, arrow);
        content.setAlignment(Pos.CENTER_LEFT);
        // The graphic is mouse transparent so presses land on the Button and fire its action.
        content.setMouseTransparent(true);
        Button news = new Button();
        news.setGraphic(content);
        news.setAccessibleText("Ouvrir les actualités de TorleFen dans le navigateur");
        news.setMaxWidth(Double.MAX_VALUE);
        news.setMaxHeight(Region.USE_PREF_SIZE);
        news.getStyleClass().add("startup-news");
        news.setOnAction(event -> openNews.run());

        VBox sidebar = new VBox(13, account, facts, news);
        sidebar.getStyleClass().add("startup-sidebar");
        return sidebar;
    }

    /**
     * A growing spacer pushes the value to the right edge, and the key label keeps its preferred
     * width so only the value side gives way when space is short.
     */
    private static HBox fact(String icon, String label, Region value) {
        Label key = label(label, "startup-fact-label");
        key.setMinWidth(Region.USE_PREF_SIZE);
        Region spread = new Region();
        HBox.setHgrow(spread, Priority.ALWAYS);
        HBox row = new HBox(7, LauncherIcons.create(icon), key, spread, value);
        row.setAlignment(Pos.CENTER_LEFT);
        row.getStyleClass().add("startup-fact");
        return row;
    }

    private HBox lastUpdate() {
        // Unlike fact, the last update row stacks its caption above the value instead of spreading
        // them across one line.
        VBox text = new VBox(1, label("Dernière mise à jour", "startup-fact-label"), updated);
        HBox row = new HBox(7, LauncherIcons.create("download"), text);
        row.setAlignment(Pos.CENTER_LEFT);
        row.getStyleClass().addAll("startup-fact", "startup-last-fact");
        return row;
    }

    private VBox main(Image logo) {
        URL crown = StartupPane.class.getResource("startup-crown.png");
        // The packaged crown image is used when present; otherwise the logo passed to the
        // constructor is shown.
        ImageView image = new ImageView(crown == null ? logo : new Image(crown.toExternalForm()));
        image.setPreserveRatio(true);
        image.setSmooth(true);
        StackPane logoBox = new StackPane(image);
        logoBox.getStyleClass().add("startup-crown");
        // Le logo conserve son ratio, mais ses bornes suivent le conteneur responsive.
        image.fitWidthProperty().bind(logoBox.widthProperty().multiply(0.93));
        image.fitHeightProperty().bind(logoBox.heightProperty().multiply(0.93));
        Label brand = label("TorleFen", "startup-brand");
        HBox editionLine = new HBox(12, rule(), label("L A U N C H E R", "startup-edition"), rule());
        editionLine.setAlignment(Pos.CENTER);
        VBox identity = new VBox(3, logoBox, brand, editionLine);
        identity.setAlignment(Pos.CENTER);

        Label title = label("Préparation du launcher", "startup-heading");
        bar.setId("startup-progress");
        bar.setAccessibleText("Avancement des vérifications de démarrage");
        bar.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(bar, Priority.ALWAYS);
        HBox progressLine = new HBox(7, bar, percent);
        progressLine.setAlignment(Pos.CENTER_LEFT);
        progressLine.getStyleClass().add("startup-progress-track");
        VBox stageList = new VBox(5);
        stageList.getStyleClass().add("startup-stages");
        for (StageRow row : rows) stageList.getChildren().add(row.root);
        activity.setWrapText(true);
        activity.setMaxWidth(Double.MAX_VALUE);

        VBox progressBlock = new VBox(10, progressLine, stageList, activity);
        progressBlock.getStyleClass().add("startup-details");
        // Capping the block at 660px keeps the bar and stage list from stretching across a wide
        // window.
        progressBlock.setMaxWidth(660);

        VBox main = new VBox(18, identity, title, progressBlock);
        main.getStyleClass().add("startup-main");
        main.setAlignment(Pos.CENTER);
        return main;
    }

    private static Region rule() {
        Region rule = new Region();
        rule.getStyleClass().add("startup-brand-rule");
        return rule;
    }

    private static HBox footer() {
        Label icon = label("i", "startup-info-icon");
        Label text = label("Le launcher s’ouvrira automatiquement une fois la préparation terminée.",
                "startup-footer-text");
        text.setWrapText(true);
        HBox footer = new HBox(13, icon, text);
        footer.setAlignment(Pos.CENTER_LEFT);
        footer.getStyleClass().add("startup-footer");
        return footer;
    }

    private void updateDensity() {
        // A zero width or height means layout has not run yet, so that side does not count. For
        // example, 1200 by 600 is compact because 600 is below 655, which gives a 13px margin.
        boolean compact = (getWidth() > 0 && getWidth() < 1040) || (getHeight() > 0 && getHeight() < 655);
        pseudoClassStateChanged(COMPACT, compact);
        StackPane.setMargin(panel, new Insets(compact ? 13 : 24));
    }

    /**
     * Moving to a new index marks the previous active row done and restarts the partial progress.
     * Calling again with the same index keeps stageProgress and only refreshes the row and the
     * activity text.
     */
    void stage(int index, String message) {
        if (activeStage != index && activeStage >= 0) rows[activeStage].state(State.DONE, "Terminé");
        if (activeStage != index) stageProgress = 0;
        activeStage = index;
        rows[index].state(State.ACTIVE, "En cours…");
        activity.setText(message == null ? "" : message);
        updateProgress();
    }

    /**
     * A null or blank reason falls back to the generic "Ignoré" label.
     */
    void skipped(int index, String reason) {
        settle(index, State.SKIPPED, reason == null || reason.isBlank() ? "Ignoré" : reason);
    }

    void done(int index) {
        settle(index, State.DONE, "Terminé");
    }

    /**
     * The active stage is cleared only when the settled row is that stage, so settling another row
     * keeps the current partial progress.
     */
    private void settle(int index, State state, String message) {
        rows[index].state(state, message);
        if (activeStage == index) {
            activeStage = -1;
            stageProgress = 0;
        }
        updateProgress();
    }

    void progress(double value) {
        // Calls made while no stage is active, or with NaN or infinite values, are ignored; finite
        // values are clamped to 0..1.
        if (activeStage < 0 || !Double.isFinite(value)) return;
        stageProgress = Math.max(0, Math.min(1, value));
        updateProgress();
    }

    /**
     * Done and skipped rows count as whole steps, and the active row adds its fraction. For
     * example, two finished rows and an active row at 0.5 give (2 + 0.5) / 5 = 0.5, shown as 50 %.
     */
    private void updateProgress() {
        int completed = 0;
        for (StageRow row : rows) {
            if (row.state == State.DONE || row.state == State.SKIPPED) completed++;
        }
        setProgress(Math.min(1, (completed + stageProgress) / rows.length));
    }

    private void setProgress(double value) {
        bar.setProgress(value);
        percent.setText(Math.round(value * 100) + " %");
    }

    void account(String username) {
        // A null or blank username counts as disconnected and restores the placeholder name.
        boolean connected = username != null && !username.isBlank();
        accountName.setText(connected ? username : "Compte Minecraft");
        accountState.setText(connected ? "Compte connecté" : "Non connecté");
    }

    void server(String value) {
        serverState.setText(orDash(value));
        // The dot turns online for any value that starts with "En ligne", whatever its case; null
        // or anything else clears it.
        serverDot.pseudoClassStateChanged(ONLINE,
                value != null && value.regionMatches(true, 0, "En ligne", 0, "En ligne".length()));
    }

    void profile(String version, String count, String date) {
        gameVersion.setText(orDash(version));
        mods.setText(orDash(count));
        updated.setText(orDash(date));
    }

    /**
     * An active row is marked done and a row still waiting becomes "Sans objet", so no row is left
     * pending. The bar is then forced to 100 % regardless of the earlier count.
     */
    void finish() {
        activeStage = -1;
        stageProgress = 0;
        for (StageRow row : rows) {
            if (row.state == State.ACTIVE) row.state(State.DONE, "Terminé");
            else if (row.state == State.WAITING) row.state(State.SKIPPED, "Sans objet");
        }
        setProgress(1);
        activity.setText("Préparation terminée.");
    }

    /**
     * orDash shows a dash for missing or blank values, so an unknown fact never appears as an
     * empty label.
     */
    private static String orDash(String value) { return value == null || value.isBlank() ? "—" : value; }

    private static Label label(String text, String style) {
        Label label = new Label(text);
        label.getStyleClass().add(style);
        return label;
    }

    /**
     * StageRow is one line of the stage list: a marker holding a check icon, the title, a spacer
     * and a status text.
     */
    private static final class StageRow {
        private final Label status = label("En attente", "startup-stage-state");
        private final StackPane marker = new StackPane();
        private final StackPane check = LauncherIcons.create("check");
        private final HBox root;
        private State state;

        StageRow(String title) {
            Label label = label(title, "startup-stage-label");
            Region spread = new Region();
            HBox.setHgrow(spread, Priority.ALWAYS);
            marker.getStyleClass().add("startup-stage-marker");
            marker.getChildren().add(check);
            root = new HBox(12, marker, label, spread, status);
            root.setAlignment(Pos.CENTER_LEFT);
            root.getStyleClass().add("startup-stage");
            state(State.WAITING, "En attente");
        }

        void state(State next, String text) {
            // The previous state's style class is removed before the new one is added, so a row
            // carries exactly one startup-stage-* class. The null check covers the first call from
            // the constructor.
            if (state != null) root.getStyleClass().remove("startup-stage-" + state.name().toLowerCase(Locale.ROOT));
            state = next;
            root.getStyleClass().add("startup-stage-" + next.name().toLowerCase(Locale.ROOT));
            status.setText(text);
            // The check icon is visible and managed only when done, so in other states it takes no
            // layout space inside the marker.
            check.setVisible(next == State.DONE);
            check.setManaged(next == State.DONE);
        }
    }
}
