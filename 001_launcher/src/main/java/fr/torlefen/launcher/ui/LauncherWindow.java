/*
 * Runs the launcher's JavaFX window. A splash shows first while a worker thread reads preferences,
 * inspects the installed game profile, queries the server, looks for a launcher release and for
 * mod updates, and tries to resume a remembered Microsoft sign-in. The window then swaps to the
 * main scene, built from a sidebar, a top bar, pages and an activity strip. Every long operation
 * (sign-in, mod check, install, launch, self-update) goes through startTask, which allows only one
 * at a time through the active field and binds the status label to the task's messages. The shared
 * fields session, modUpdateRequired, gameRunning and launcherRelease feed refreshGameControls,
 * which sets button labels and locks. createScene must run before anything that touches the
 * settings pane.
 */
package fr.torlefen.launcher.ui;

import fr.torlefen.launcher.LauncherPreferences;
import fr.torlefen.launcher.auth.MicrosoftAuth;
import fr.torlefen.launcher.auth.MinecraftSession;
import fr.torlefen.launcher.auth.OpenAuthMicrosoftSignIn;
import fr.torlefen.launcher.auth.RememberedMicrosoftSession;
import fr.torlefen.launcher.game.GameEngine;
import fr.torlefen.launcher.game.GameSession;
import fr.torlefen.launcher.network.MinecraftServerStatus;
import fr.torlefen.launcher.update.LauncherUpdate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public final class LauncherWindow extends Application {
  /**
   * Toggled on the play button by refreshGameControls while the game runs, so the stylesheet can
   * restyle it.
   */
  private static final PseudoClass GAME_RUNNING = PseudoClass.getPseudoClass("game-running");
  private static final String COMMUNITY_URL = "https://www.community-portal.example/communaute/";
  private static final String NEWS_URL = "https://www.community-portal.example/actualites/";
  private static final String MICROSOFT_CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID";
  /**
   * The zone is required because the formatter is applied to an Instant, which has no calendar
   * fields of its own.
   */
  private static final DateTimeFormatter LOCAL_UPDATE_TIME =
      DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
          .withLocale(Locale.FRANCE)
          .withZone(ZoneId.systemDefault());
  /**
   * Root for the game files, which live in its "jeu" subdirectory, and for saved preferences and
   * the remembered session.
   */
  private final Path profileDirectory;
  private final RememberedMicrosoftSession remembered;
  /**
   * Not final because savePreferences swaps it. It stays null until openMain or createScene loads
   * it.
   */
  private LauncherPreferences preferences;
  /**
   * Its center is swapped by show. Its top holds the top bar and update banner, and its bottom
   * holds the activity strip.
   */
  private final BorderPane workArea = new BorderPane();
  private final Label status = label("", "operation-status");
  private final Label accountState = label("", "account-status");
  private final Button headerAccount = button("", "header-account");
  private final Label serverStatus = label("Vérification…", "server-check");
  private final Label serverPlayers = label("", "muted");
  private final ProgressBar progress = new ProgressBar();
  private final Button play = button("Lancer le jeu", "primary");
  private final Label modUpdateSize = label("", "muted");
  private final HBox launcherUpdateBanner = new HBox(14);
  private final Label launcherUpdateDetails = label("", "muted");
  private final Button installLauncherUpdate =
      button("Mettre à jour le launcher", "primary");
  private final Button checkMods = button("Vérifier les mises à jour", "secondary");
  private final Button prepare = button("Installer le profil", "primary");
  private final Button connect = button("Se connecter avec Microsoft", "primary");
  private final Button dismissLogin = button("Annuler", "secondary");
  /**
   * Visible only while a device-code prompt is pending. finishTask hides it again when the sign-in
   * task ends.
   */
  private final VBox devicePanel = new VBox(10);
  private final Label deviceCode = label("", "device-code");
  private final ToggleGroup menu = new ToggleGroup();
  private final ToggleButton loginNav = navigation("Connexion");
  private final ToggleButton playNav = navigation("Jouer");
  private final ToggleButton settingsNav = navigation("Paramètres");
  private final ToggleButton packNav = navigation("Modpacks");
  private final Image logo = new Image(asset("logo.png"));
  /**
   * Polls once per second whether the game process is running. openMain makes it repeat forever
   * and stop halts it.
   */
  private final Timeline gameMonitor =
      new Timeline(new KeyFrame(Duration.seconds(1), event -> refreshGameState()));
  private LauncherSettingsPane settings;
  /**
   * The prompt of the sign-in in progress, or null. The copy and open buttons check it before use.
   */
  private OpenAuthMicrosoftSignIn.DevicePrompt devicePrompt;
  private MinecraftSession session;
  /**
   * The single running operation started through startTask. While it is non-null, other operations
   * are refused and controls stay locked. finishTask clears it.
   */
  private Task<?> active;
  /**
   * Non-null only while splash preparation runs. Queued UI updates compare against it to drop
   * stale work, and openMain clears it.
   */
  private Task<?> startupTask;
  private LauncherUpdate.Release launcherRelease;
  private Node loginPage;
  private Node playPage;
  private Node packPage;
  /**
   * Keeps repeated refresh clicks from starting parallel server queries. Server checks bypass
   * active, so they can run beside another task.
   */
  private boolean checkingServer;
  /**
   * Set from the last ModUpdate. When true, play runs prepare, which installs the update, instead
   * of checking and launching.
   */
  private boolean modUpdateRequired;
  private boolean gameRunning;

  public LauncherWindow() { this(defaultDirectory()); }

  /**
   * Lets a caller pick the profile directory. The remembered sign-in is stored under that same
   * directory.
   */
  LauncherWindow(Path profileDirectory) {
    this.profileDirectory = profileDirectory;
    remembered = new RememberedMicrosoftSession(profileDirectory);
  }

  /**
   * Uses LOCALAPPDATA when it is set and not blank, otherwise ~/.local/share. For example, with
   * the variable unset and home /home/a, the result is /home/a/.local/share/TorleFenJava.
   */
  private static Path defaultDirectory() {
    String override = System.getenv("LOCALAPPDATA");
    Path base = override == null || override.isBlank() ? Path.of(System.getProperty("user.home"), ".local", "share") : Path.of(override);
    return base.resolve("TorleFenJava");
  }

  @Override
  public void start(Stage stage) {
    // The splash is shown before the task starts, so the step callbacks always have a pane to
    // update.
    StartupPane splash = new StartupPane(
        logo, () -> open(NEWS_URL));
    stage.setScene(new Scene(splash, 1280, 756));
    stage.getIcons().add(logo);
    stage.setTitle("TorleFen — Préparation du launcher");
    stage.setMinWidth(820);
    stage.setMinHeight(560);
    // Closing the window interrupts the startup and active tasks. Their threads are daemons, so
    // they cannot keep the JVM alive either.
    stage.setOnCloseRequest(event -> {
      if (startupTask != null) startupTask.cancel(true);
      if (active != null) active.cancel(true);
    });
    stage.show();
    Task<StartupResult> task = new Task<>() {
      @Override
      protected StartupResult call() throws InterruptedException {
        StartupSettings settings = readStartupSettings();
        GameEngine startupEngine = gameEngine(settings.preferences());
        // Null when the profile cannot be read. The installed flag passed below is then false.
        GameEngine.StartupProfile profile = readStartupProfile(startupEngine);
        publishProfile(splash, profile);
        // Each check is passed as a callback. StartupPreparation decides the order and reports
        // progress to the step listener.
        StartupPreparation.Result result = StartupPreparation.run(
            new StartupPreparation.Checks(
                MinecraftServerStatus::query,
                () -> LauncherUpdate.supported()
                    ? LauncherUpdate.available("1.4.5")
                    : Optional.empty(),
                startupEngine::checkModUpdate,
                startupEngine::updateExistingModsAtStartup,
                () -> {
                  MicrosoftAuth.SignIn signIn = resume(new OpenAuthMicrosoftSignIn());
                  return signIn == null ? null : signIn.session();
                }),
            profile != null && profile.installed(),
            step -> {
              // After mods finish downloading, the profile is read again so the splash shows the
              // new mod count and update time.
              if (step.phase() == StartupPreparation.Phase.MOD_DOWNLOAD
                  && step.state() == StartupPreparation.State.DONE) {
                publishProfile(splash, readStartupProfile(startupEngine));
              }
              Platform.runLater(() -> {
                // Inside this lambda, this is the anonymous task. Steps that arrive after the task
                // was cancelled or replaced are dropped.
                if (startupTask != this || isCancelled()) return;
                showStartupStep(splash, step);
              });
            });
        return new StartupResult(settings, result);
      }
    };
    // Assigned before run starts the thread, so the first queued comparison already sees this
    // task.
    startupTask = task;
    // Runs on the FX thread. The splash gets the account name, or null when no session was
    // resumed, before it finishes.
    task.setOnSucceeded(event -> {
      StartupResult result = task.getValue();
      splash.account(
          result.checks().session() == null ? null : result.checks().session().username());
      splash.finish();
      openMain(stage, result.settings(), result.checks());
    });
    // On failure, defaults and an all-null Result with an empty notice reach openMain. The window
    // opens signed out, with the server shown as unavailable and no mod or release information.
    task.setOnFailed(event -> openMain(
        stage,
        new StartupSettings(
            LauncherPreferences.defaults(),
            "La préparation du launcher n’a pas abouti."),
        new StartupPreparation.Result(null, null, null, null, "")));
    run(task, "torlefen-startup");
  }

  private record StartupSettings(LauncherPreferences preferences, String notice) {}

  private record StartupResult(
      StartupSettings settings, StartupPreparation.Result checks) {}

  /**
   * Unreadable or invalid preferences fall back to defaults with an explanatory notice instead of
   * failing startup. An empty notice means the load succeeded.
   */
  private StartupSettings readStartupSettings() {
    try {
      return new StartupSettings(LauncherPreferences.load(profileDirectory), "");
    } catch (IOException | IllegalArgumentException exception) {
      return new StartupSettings(
          LauncherPreferences.defaults(),
          "Les préférences enregistrées sont illisibles. Les réglages par défaut sont actifs.");
    }
  }

  /**
   * Returns null when the profile cannot be read. Callers treat null as nothing to show and as not
   * installed.
   */
  private static GameEngine.StartupProfile readStartupProfile(GameEngine engine) {
    try {
      return engine.startupProfile();
    } catch (IOException | UncheckedIOException exception) {
      return null;
    }
  }

  /**
   * Callable from the worker thread, because it only posts the update. The mod count is
   * pluralised, for example 1 becomes "1 mod" and 0 becomes "0 mods".
   */
  private void publishProfile(
      StartupPane splash, GameEngine.StartupProfile profile) {
    if (profile == null) return;
    Platform.runLater(() -> {
      if (startupTask == null || startupTask.isCancelled()) return;
      splash.profile(
          profile.installed() ? "1.21.1 (Modd\u00e9)" : "Non install\u00e9",
          profile.mods() + (profile.mods() == 1 ? " mod" : " mods"),
          profile.lastModUpdate() == null
              ? "\u2014"
              : LOCAL_UPDATE_TIME.format(profile.lastModUpdate()));
    });
  }

  /**
   * The phase ordinal is used as the splash row index, so the order of the Phase constants must
   * match the splash rows. Other states change nothing.
   */
  private static void showStartupStep(
      StartupPane splash, StartupPreparation.Step step) {
    int index = step.phase().ordinal();
    switch (step.state()) {
      case RUNNING -> splash.stage(index, step.detail());
      case DONE -> splash.done(index);
      case SKIPPED -> splash.skipped(index, step.detail());
      default -> {}
    }
    // Once the server step ends, its text is set: DONE means online, and any other finished state
    // means unavailable.
    if (step.phase() == StartupPreparation.Phase.SERVER
        && step.state() != StartupPreparation.State.RUNNING) {
      splash.server(
          step.state() == StartupPreparation.State.DONE ? "En ligne" : "Indisponible");
    }
  }

  /**
   * Runs on the FX thread. Clearing startupTask first turns any late profile or step callbacks
   * into no-ops.
   */
  private void openMain(
      Stage stage,
      StartupSettings startup,
      StartupPreparation.Result checks) {
    startupTask = null;
    preferences = startup.preferences();
    // createScene uses the preferences set just above instead of reading them from disk again.
    stage.setScene(createScene(checks.session()));
    stage.setTitle("VelviRex Launcher");
    showLauncherRelease(checks.release());
    if (checks.mods() != null) showModUpdate(checks.mods());
    showServerResult(checks.server());
    // strip removes the joining space when either notice is empty. For example, "" + " " + ""
    // becomes "".
    status.setText((startup.notice() + " " + checks.notice()).strip());
    LauncherUpdate.takeFailure().ifPresent(message -> {
      Alert alert = new Alert(Alert.AlertType.WARNING, message);
      alert.initOwner(stage);
      alert.setTitle("Mise à jour du launcher");
      alert.setHeaderText("La mise à jour n’a pas abouti");
      alert.show();
    });
    gameMonitor.setCycleCount(Animation.INDEFINITE);
    gameMonitor.play();
    if (session == null) connect.requestFocus();
    else play.requestFocus();
    // Auto-launch needs all of these: a signed-in session, the preference on, a successful mod
    // check reporting nothing required, and no pending launcher release. runLater lets the new
    // scene settle before launching.
    if (session != null
        && preferences.autoLaunch()
        && checks.mods() != null
        && !checks.mods().required()
        && checks.release() == null) {
      Platform.runLater(this::launchGame);
    }
  }

  @Override
  public void stop() {
    gameMonitor.stop();
    if (startupTask != null) startupTask.cancel(true);
  }

  /**
   * Builds the main scene with no signed-in session.
   */
  Scene createScene() { return createScene(null); }

  /**
   * Loads preferences itself when openMain has not, and assigns the session directly because the
   * settings pane does not exist yet. showAccount at the end brings every control in line with it.
   */
  Scene createScene(MinecraftSession initialSession) {
    if (preferences == null) {
      StartupSettings startup = readStartupSettings();
      preferences = startup.preferences();
      status.setText(startup.notice());
    }
    session = initialSession;
    // The third callback switches accounts. It starts an interactive sign-in, followed by a mod
    // check, only when signing out cleared the stored session.
    settings = new LauncherSettingsPane(
        profileDirectory,
        preferences,
        this::savePreferences,
        this::signOut,
        () -> {
          if (signOut()) connect(true, () -> checkForUpdates(false));
        });
    // Fitting to height lets the login card center vertically inside the scroll pane.
    loginPage = scroll(loginPage());
    ((ScrollPane) loginPage).setFitToHeight(true);
    playPage = scroll(homePage());
    packPage = scroll(modpackPage());
    BorderPane root = new BorderPane(workArea);
    root.getStyleClass().add("launcher");
    root.setLeft(sidebar());
    workArea.setTop(new VBox(topBar(), launcherUpdateBanner()));
    workArea.setBottom(activity());
    Scene scene = new Scene(root, 1280, 756);
    scene.getStylesheets().add(asset("launcher.css"));
    loginNav.setOnAction(event -> show(loginPage, loginNav));
    playNav.setOnAction(event -> show(playPage, playNav));
    settingsNav.setOnAction(event -> show(settings, settingsNav));
    packNav.setOnAction(event -> show(packPage, packNav));
    play.setOnAction(event -> play());
    prepare.setOnAction(event -> prepare());
    checkMods.setOnAction(event -> checkForUpdates(false));
    connect.setOnAction(event -> connect(true, () -> checkForUpdates(false)));
    // Cancels whatever task is active, which during sign-in is the auth task. Its cancelled
    // handler then hides the device panel.
    dismissLogin.setOnAction(event -> {
      if (active != null) active.cancel(true);
    });
    if (session == null) show(loginPage, loginNav);
    else show(playPage, playNav);
    showAccount();
    refreshGameState();
    return scene;
  }

  /**
   * Built once around the field controls. Binding managed to visible makes the hidden banner take
   * no space.
   */
  private HBox launcherUpdateBanner() {
    Label title = label("Mise à jour du launcher disponible", "launcher-update-title");
    launcherUpdateDetails.setWrapText(true);
    VBox text = new VBox(4, title, launcherUpdateDetails);
    HBox.setHgrow(text, Priority.ALWAYS);
    installLauncherUpdate.setMinWidth(Region.USE_PREF_SIZE);
    installLauncherUpdate.setOnAction(event -> applyLauncherUpdate());
    launcherUpdateBanner.setId("launcher-update-banner");
    launcherUpdateBanner.setAlignment(Pos.CENTER_LEFT);
    launcherUpdateBanner.getStyleClass().add("launcher-update-banner");
    launcherUpdateBanner.getChildren().setAll(
        icon("download"), text, installLauncherUpdate);
    launcherUpdateBanner.managedProperty().bind(launcherUpdateBanner.visibleProperty());
    launcherUpdateBanner.setVisible(false);
    return launcherUpdateBanner;
  }

  /**
   * A null release hides the banner. Otherwise the banner text and button are refreshed.
   */
  void showLauncherRelease(LauncherUpdate.Release release) {
    launcherRelease = release;
    launcherUpdateBanner.setVisible(release != null);
    refreshLauncherUpdateControl();
  }

  /**
   * Tells the user to close the game while it runs. Installing is disabled while a task runs or
   * the game is open. A size of 5242880 bytes shows as "5 Mio".
   */
  private void refreshLauncherUpdateControl() {
    if (launcherRelease == null) return;
    launcherUpdateDetails.setText(
        "Version " + launcherRelease.version()
            + " · " + downloadSize(launcherRelease.size())
            + (gameRunning
            ? " · Ferme Minecraft pour continuer."
            : " · Le launcher redémarrera après la mise à jour."));
    installLauncherUpdate.setDisable(active != null || gameRunning);
  }

  private void applyLauncherUpdate() {
    // refreshGameState is called here so that a game started since the last poll also blocks the
    // update.
    if (launcherRelease == null || active != null || refreshGameState()) return;
    // Copies the field so the running task keeps the release it started with even if the banner
    // changes.
    LauncherUpdate.Release release = launcherRelease;
    startTask(new Task<Void>() {
      @Override
      protected Void call() throws IOException, InterruptedException {
        LauncherUpdate.install(release, message -> updateMessage(message));
        return null;
      }
    }, ignored -> {
      // The exit is queued, so finishTask can set the success status before the application exits.
      Platform.runLater(Platform::exit);
      return "Redémarrage du launcher…";
    });
  }

  /**
   * The spring grows to push the account state and version label to the bottom of the sidebar.
   */
  private VBox sidebar() {
    VBox brandText = new VBox(1, label("VelviRex", "brand-name"), label("Launcher", "muted"));
    HBox brand = new HBox(12, logo(44), brandText);
    brand.setAlignment(Pos.CENTER_LEFT);
    brand.getStyleClass().add("brand");
    Region spring = spacer();
    VBox.setVgrow(spring, Priority.ALWAYS);
    Label version = label("Version 1.4.5", "version-label");
    version.setId("launcher-version");
    Button community = button("Communauté  ↗", "nav-link");
    community.setOnAction(event -> open(COMMUNITY_URL));
    decorate(loginNav, "user");
    decorate(playNav, "play");
    decorate(settingsNav, "gear");
    decorate(packNav, "download");
    decorate(community, "link");
    VBox sidebar = new VBox(
        9, brand, loginNav, playNav, settingsNav, packNav, community,
        spring, accountState, version);
    sidebar.getStyleClass().add("sidebar");
    return sidebar;
  }

  /**
   * All navigation toggles share one group, so selecting one deselects the others. The maximum
   * width lets each fill the sidebar.
   */
  private ToggleButton navigation(String text) {
    ToggleButton button = new ToggleButton(text);
    button.getStyleClass().add("nav-link");
    button.setToggleGroup(menu);
    button.setMaxWidth(Double.MAX_VALUE);
    return button;
  }

  private HBox topBar() {
    Region spring = spacer();
    HBox.setHgrow(spring, Priority.ALWAYS);
    decorate(headerAccount, "user");
    // Goes to the login page when signed out, and to settings otherwise.
    headerAccount.setOnAction(event -> {
      if (session == null) show(loginPage, loginNav);
      else show(settings, settingsNav);
    });
    HBox header = new HBox(
        10, label("TorleFen", "top-name"), spring, headerAccount);
    header.setAlignment(Pos.CENTER_LEFT);
    header.getStyleClass().add("top-bar");
    return header;
  }

  /**
   * The device panel, which holds the code, copy, open and cancel actions, stays hidden until
   * showDevicePrompt. Binding managed to visible collapses the connect button once showAccount
   * hides it.
   */
  private Node loginPage() {
    Label title = label("VelviRex", "login-title");
    Label detail = label("Connecte-toi à ton compte Minecraft Java", "login-detail");
    Label note = label(
        "Continue sur la page Microsoft qui s’ouvre dans ton navigateur.", "muted");
    detail.setWrapText(true);
    note.setWrapText(true);
    note.setStyle("-fx-text-alignment: center;");
    connect.setMaxWidth(Double.MAX_VALUE);
    decorate(connect, "user");
    connect.managedProperty().bind(connect.visibleProperty());
    Label instructions = label(
        "Saisis ce code sur la page Microsoft pour autoriser le launcher.",
        "muted");
    instructions.setWrapText(true);
    instructions.setStyle("-fx-text-alignment: center;");
    Button copy = button("Copier le code", "secondary");
    // Copies the code of the current prompt. Without a pending prompt, it does nothing.
    copy.setOnAction(event -> {
      if (devicePrompt == null) return;
      ClipboardContent content = new ClipboardContent();
      content.putString(devicePrompt.userCode());
      Clipboard.getSystemClipboard().setContent(content);
    });
    Button open = button("Ouvrir Microsoft", "secondary");
    open.setOnAction(event -> openDevicePage());
    HBox actions = new HBox(8, copy, open);
    actions.setAlignment(Pos.CENTER);
    devicePanel.getChildren().setAll(instructions, deviceCode, actions, dismissLogin);
    devicePanel.setAlignment(Pos.CENTER);
    devicePanel.getStyleClass().add("device-panel");
    devicePanel.managedProperty().bind(devicePanel.visibleProperty());
    devicePanel.setVisible(false);
    VBox card = new VBox(17, logo(70), title, detail, note, connect, devicePanel);
    card.setAlignment(Pos.CENTER);
    card.setMaxWidth(530);
    card.setMaxHeight(Region.USE_PREF_SIZE);
    card.getStyleClass().add("login-card");
    StackPane page = new StackPane(card);
    page.setId("page-login");
    page.getStyleClass().add("login-page");
    return page;
  }

  /**
   * play and modUpdateSize are fields, so their labels and visibility are driven by
   * refreshGameControls rather than here.
   */
  private VBox homePage() {
    Label heroTitle = label("TorleFen", "hero-title");
    Label heroText = label(
        "Construis, explore et retrouve la communauté VelviRex sur notre serveur de survie moddée.",
        "hero-copy");
    heroText.setWrapText(true);
    heroText.setMaxWidth(430);
    decorate(play, "play");
    Button settingsButton = button("Paramètres", "secondary");
    decorate(settingsButton, "gear");
    settingsButton.setOnAction(event -> show(settings, settingsNav));
    HBox actions = new HBox(11, play, settingsButton);
    actions.setAlignment(Pos.CENTER_LEFT);
    modUpdateSize.setWrapText(true);
    modUpdateSize.setId("mod-update-size");
    modUpdateSize.managedProperty().bind(
        modUpdateSize.visibleProperty());
    modUpdateSize.setVisible(false);
    VBox hero = new VBox(
        12, label("MINECRAFT JAVA EDITION", "hero-edition"), heroTitle, label("Survie moddée · Communauté · Économie", "hero-lead"), heroText, actions, modUpdateSize);
    hero.getStyleClass().add("hero");
    hero.setId("home-hero");
    VBox version = card("Version du jeu", "cube", label("Minecraft Java 1.21.1", "field-value"));
    VBox modpack = card("Modpack", "download", label("NeoForge 21.1.268", "field-value"));
    Button check = button("Actualiser", "text-button");
    check.setOnAction(event -> refreshServer());
    VBox server = card("Statut du serveur", "server", serverStatus, serverPlayers, check);
    Label releaseTitle = label("Mises à jour automatiques des mods", "release-title");
    Label releaseText = label(
        "Le launcher vérifie le modpack avant d’ouvrir le menu TorleFen dans Minecraft.", "muted");
    releaseText.setWrapText(true);
    Button news = button("Voir les actualités  ↗", "text-button");
    news.setOnAction(event -> open(NEWS_URL));
    VBox releases = card("Actualités", "news", releaseTitle, releaseText, news);
    VBox links = card("Liens rapides", "link", external("La communauté", COMMUNITY_URL), external("Boutique", "https://www.community-portal.example/boutique/"));
    VBox panels = new VBox(18, row(version, modpack, server), row(releases, links));
    panels.getStyleClass().add("panels");
    VBox page = new VBox(hero, panels);
    page.setId("page-home");
    return page;
  }

  /**
   * prepare and checkMods are fields, locked by refreshGameControls under the same rule as play.
   */
  private VBox modpackPage() {
    Label detail = label(
        "Le profil TorleFen installe Minecraft Java 1.21.1, NeoForge et les mods de la Survie moddée.",
        "muted");
    detail.setWrapText(true);
    VBox page = new VBox(20, label("Modpacks", "page-title"), card("Survie moddée", "cube", detail, prepare, checkMods));
    page.getStyleClass().add("standalone-page");
    page.setId("page-modpacks");
    return page;
  }

  /**
   * A preferred width of 0 with unlimited maximum width and ALWAYS grow makes cards share the row
   * equally instead of by content. Three cards each get a third.
   */
  private HBox row(Node... nodes) {
    HBox box = new HBox(15, nodes);
    for (Node node : nodes) {
      HBox.setHgrow(node, Priority.ALWAYS);
      if (node instanceof VBox card) {
        card.setPrefWidth(0);
        card.setMaxWidth(Double.MAX_VALUE);
      }
    }
    return box;
  }

  /**
   * Builds a titled card with an icon header, followed by the given nodes in order.
   */
  static VBox card(String title, String iconName, Node... nodes) {
    HBox header = new HBox(9, icon(iconName), label(title, "card-title"));
    header.setAlignment(Pos.CENTER_LEFT);
    VBox card = new VBox(10, header);
    card.getChildren().addAll(nodes);
    card.getStyleClass().add("card");
    return card;
  }

  /**
   * The strip is visible while the status text is non-empty or the progress bar shows. Its managed
   * binding collapses it otherwise.
   */
  private VBox activity() {
    progress.setMaxWidth(Double.MAX_VALUE);
    progress.managedProperty().bind(progress.visibleProperty());
    progress.setVisible(false);
    status.setWrapText(true);
    VBox box = new VBox(5, progress, status);
    box.getStyleClass().add("activity");
    box.visibleProperty().bind(status.textProperty().isNotEmpty().or(progress.visibleProperty()));
    box.managedProperty().bind(box.visibleProperty());
    return box;
  }

  /**
   * Fits content to the width and never shows a horizontal bar, so pages only scroll vertically.
   */
  static ScrollPane scroll(Node node) {
    ScrollPane scroll = new ScrollPane(node);
    scroll.setFitToWidth(true);
    scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
    scroll.getStyleClass().add("page-scroll");
    return scroll;
  }

  /**
   * Enter triggers play only on the play page when signed in, and connect only on the login page
   * when signed out.
   */
  private void show(Node page, ToggleButton selected) {
    workArea.setCenter(page);
    selected.setSelected(true);
    play.setDefaultButton(page == playPage && session != null);
    connect.setDefaultButton(page == loginPage && session == null);
  }

  /**
   * Does nothing when another task is active. In silent mode it only resumes the stored token, and
   * a null result clears the session and leaves the play page. Interactive mode runs the browser
   * device-code flow and stores a non-blank refresh token.
   */
  private void connect(boolean interactive, Runnable afterLogin) {
    if (active != null) return;
    OpenAuthMicrosoftSignIn auth = new OpenAuthMicrosoftSignIn();
    startTask(new Task<MicrosoftAuth.SignIn>() {
      @Override
      protected MicrosoftAuth.SignIn call() throws Exception {
        updateMessage("Vérification de la session Microsoft…");
        // Non-interactive sign-in only reuses the remembered session.
        if (!interactive) {
          return resume(auth);
        }
        updateMessage("Connexion Microsoft dans le navigateur…");
        MicrosoftAuth.SignIn fresh = auth.authenticateInBrowser(
            prompt -> Platform.runLater(() -> showDevicePrompt(this, prompt)));
        if (!fresh.refreshToken().isBlank()) {
          remembered.save(
              MICROSOFT_CLIENT_ID, fresh.refreshToken());
        }
        return fresh;
      }
    }, result -> {
      setSession(result == null ? null : result.session());
      if (result == null) {
        if (workArea.getCenter() == playPage) show(loginPage, loginNav);
        return "";
      }
      show(playPage, playNav);
      // afterLogin is queued so it runs after finishTask has cleared active. Otherwise the
      // follow-up task would be refused.
      if (afterLogin != null) Platform.runLater(afterLogin);
      return result.refreshToken().isBlank()
          ? "Prêt à jouer. Microsoft demandera une nouvelle connexion à la prochaine ouverture."
          : "";
    });
  }

  /**
   * Ignores prompts from a task that is no longer active or was cancelled. Otherwise it stores the
   * prompt, shows the code, switches to login and opens the browser page.
   */
  private void showDevicePrompt(
      Task<?> task, OpenAuthMicrosoftSignIn.DevicePrompt prompt) {
    if (active != task || task.isCancelled()) return;
    devicePrompt = prompt;
    deviceCode.setText(prompt.userCode());
    devicePanel.setVisible(true);
    show(loginPage, loginNav);
    openDevicePage();
  }

  private void openDevicePage() {
    if (devicePrompt != null) open(devicePrompt.verificationUri().toString());
  }

  /**
   * Returns null when no refresh token is stored. The refreshed sign-in is returned only when
   * remembered.replace, given the token read and the new one, returns true.
   */
  private MicrosoftAuth.SignIn resume(OpenAuthMicrosoftSignIn auth)
      throws IOException, InterruptedException {
    String refreshToken = remembered.load(MICROSOFT_CLIENT_ID);
    if (refreshToken == null) return null;
    try {
      MicrosoftAuth.SignIn refreshed = auth.refresh(refreshToken);
      return remembered.replace(MICROSOFT_CLIENT_ID, refreshToken, refreshed.refreshToken())
          ? refreshed : null;
    } catch (MicrosoftAuth.ReauthenticationRequiredException expired) {
      remembered.clearIfCurrent(MICROSOFT_CLIENT_ID, refreshToken);
      return null;
    }
  }

  /**
   * Clears the stored token before the session. On IOException it keeps the session and returns
   * false, so the account switch does not start a new sign-in.
   */
  private boolean signOut() {
    try {
      remembered.clear();
      setSession(null);
      show(loginPage, loginNav);
      status.setText("Compte déconnecté.");
      return true;
    } catch (IOException exception) {
      status.setText("La session n’a pas pu être effacée. Réessaie.");
      return false;
    }
  }

  /**
   * Order matters: a missing or expiring session starts a silent re-login that retries play, a
   * running game stops here, and then either the update installs or a check runs before launch.
   */
  private void play() {
    if (!requireSession(this::play)) return;
    if (refreshGameState()) return;
    if (modUpdateRequired) prepare();
    else checkForUpdates(true);
  }

  /**
   * An IOException becomes a null result and a failure message. A failed check leaves
   * modUpdateRequired unchanged, so with launchAfter the game still launches when no update was
   * required before.
   */
  private void checkForUpdates(boolean launchAfter) {
    if (!requireSession(() -> checkForUpdates(launchAfter))) return;
    if (active != null) return;
    if (refreshGameState()) return;
    GameEngine updateEngine = gameEngine(preferences);
    startTask(new Task<GameEngine.ModUpdate>() {
      @Override
      protected GameEngine.ModUpdate call() throws InterruptedException {
        updateMessage("Vérification des mises à jour du modpack…");
        try {
          return updateEngine.checkModUpdate();
        } catch (IOException exception) {
          return null;
        }
      }
    }, update -> {
      if (update != null) showModUpdate(update);
      if (launchAfter && !modUpdateRequired) Platform.runLater(this::launchGame);
      if (update == null) return "Impossible de vérifier les mises à jour du modpack.";
      return modUpdateRequired
          ? "Une mise à jour du modpack est disponible."
          : "";
    });
  }

  /**
   * A downloadBytes of 0 shows "Aucun fichier de mod à télécharger", and 1536 shows "1,5 Kio".
   */
  void showModUpdate(GameEngine.ModUpdate update) {
    modUpdateRequired = update.required();
    prepare.setText(modUpdateRequired ? "Mettre à jour" : "Installer le profil");
    modUpdateSize.setText(
        update.downloadBytes() == 0 ? "Aucun fichier de mod à télécharger"
            : "Téléchargement des mods estimé à " + downloadSize(update.downloadBytes()));
    refreshGameControls();
  }

  /**
   * On IOException the last known state is kept. The state is returned so callers can stop early
   * while the game runs.
   */
  boolean refreshGameState() {
    try {
      setGameRunning(GameEngine.isGameRunning(profileDirectory.resolve("jeu")));
    } catch (IOException exception) {
      // Keep the last known state.
    }
    return gameRunning;
  }

  /**
   * Acts only on a change. The status text is reset only when no task runs and it still shows the
   * launch message.
   */
  private void setGameRunning(boolean running) {
    if (gameRunning == running) return;
    gameRunning = running;
    refreshGameControls();
    if (!running && active == null && status.getText().startsWith("Minecraft est lancé.")) {
      status.setText("Minecraft est fermé.");
    }
  }

  /**
   * The play label follows a priority: running first, then update required, then launch. Controls
   * are locked when signed out, busy or while the game runs.
   */
  private void refreshGameControls() {
    play.setText(gameRunning ? "Jeu lancé" : modUpdateRequired ? "Mettre à jour" : "Lancer le jeu");
    play.pseudoClassStateChanged(GAME_RUNNING, gameRunning);
    decorate(play, gameRunning ? "check" : modUpdateRequired ? "download" : "play");
    modUpdateSize.setVisible(modUpdateRequired && !gameRunning);
    boolean locked = session == null || active != null || gameRunning;
    play.setDisable(locked);
    prepare.setDisable(locked);
    checkMods.setDisable(locked);
    refreshLauncherUpdateControl();
  }

  /**
   * Uses binary units in French number format with at most one fraction digit. 1536 becomes "1,5
   * Kio" and 3145728 becomes "3 Mio".
   */
  private static String downloadSize(long bytes) {
    NumberFormat format = NumberFormat.getNumberInstance(Locale.FRANCE);
    format.setMaximumFractionDigits(1);
    if (bytes < 1024) return format.format(bytes) + " o";
    if (bytes < 1024 * 1024) return format.format(bytes / 1024.0) + " Kio";
    return format.format(bytes / (1024.0 * 1024)) + " Mio";
  }

  /**
   * An expired or missing session retries through checkForUpdates(true), so mods are checked again
   * before launching. The session and preferences are captured now, so later changes do not affect
   * this launch.
   */
  private void launchGame() {
    if (!requireSession(() -> checkForUpdates(true))) return;
    if (refreshGameState()) return;
    MinecraftSession current = session;
    LauncherPreferences selected = preferences;
    GameEngine launchEngine = gameEngine(selected);
    startTask(new Task<Process>() {
      @Override
      protected Process call() throws Exception {
        return launchEngine.launch(
            new GameSession(
                current.username(), current.uuid(), current.accessToken(),
                current.xuid(), current.clientId()),
            selected,
            message -> updateMessage(message));
      }
    }, process -> {
      // Reports running only if the returned process is still alive. closeAfterLaunch then exits
      // the launcher.
      setGameRunning(process.isAlive());
      if (gameRunning && selected.closeAfterLaunch()) Platform.runLater(Platform::exit);
      return gameRunning
          ? "Minecraft est lancé. Ouverture du menu TorleFen…"
          : "Minecraft s’est fermé au démarrage.";
    });
  }

  /**
   * Whether to install the update or prepare the full profile is fixed by the flag captured at the
   * start. On success, nothing is left to update.
   */
  private void prepare() {
    if (!requireSession(this::prepare)) return;
    if (refreshGameState()) return;
    GameEngine prepareEngine = gameEngine(preferences);
    boolean updating = modUpdateRequired;
    startTask(new Task<Void>() {
      @Override
      protected Void call() throws Exception {
        if (updating) prepareEngine.installModUpdate(message -> updateMessage(message));
        else prepareEngine.prepare(message -> updateMessage(message));
        return null;
      }
    }, ignored -> {
      showModUpdate(new GameEngine.ModUpdate(false, 0));
      return updating
          ? "Modpack à jour. Tu peux lancer le jeu."
          : "Le profil NeoForge et les mods sont prêts.";
    });
  }

  /**
   * A new engine is built per operation, so it always uses the game directory from the preferences
   * passed in.
   */
  private GameEngine gameEngine(LauncherPreferences preferences) {
    return new GameEngine(
        profileDirectory.resolve("jeu"),
        preferences.resolveGameDirectory(profileDirectory));
  }

  /**
   * Without a session it shows login and returns false. A session is usable only if it expires
   * more than 120 seconds from now. One expiring in 60 seconds is dropped, and a silent resume
   * retries afterLogin.
   */
  private boolean requireSession(Runnable afterLogin) {
    if (session == null) {
      show(loginPage, loginNav);
      return false;
    }
    if (session.expiresAt().isAfter(Instant.now().plusSeconds(120))) return true;
    setSession(null);
    connect(false, afterLogin);
    return false;
  }

  /**
   * Saving comes first, so a failed save leaves the preferences field unchanged. The resolved game
   * directories are compared before the swap, and a change resets the update state and queues a
   * fresh check.
   */
  private void savePreferences(LauncherPreferences updated) throws IOException {
    updated.save(profileDirectory);
    boolean gameDirectoryChanged =
        !updated.resolveGameDirectory(profileDirectory).equals(
            preferences.resolveGameDirectory(profileDirectory));
    preferences = updated;
    if (gameDirectoryChanged) {
      showModUpdate(new GameEngine.ModUpdate(false, 0));
      Platform.runLater(() -> {
        if (session != null) checkForUpdates(false);
      });
    }
  }

  /**
   * A failed query reaches the UI as a null result, which shows the status as unavailable.
   */
  private void refreshServer() {
    if (checkingServer) return;
    checkingServer = true;
    serverStatus.setText("Vérification…");
    serverStatus.getStyleClass().remove("online");
    serverPlayers.setText("");
    Task<MinecraftServerStatus.Result> task = new Task<>() {
      @Override
      protected MinecraftServerStatus.Result call() throws IOException {
        return MinecraftServerStatus.query();
      }
    };
    task.setOnSucceeded(event -> {
      checkingServer = false;
      showServerResult(task.getValue());
    });
    task.setOnFailed(event -> {
      checkingServer = false;
      showServerResult(null);
    });
    run(task, "torlefen-status");
  }

  private void showServerResult(MinecraftServerStatus.Result result) {
    // "online" is removed first so the style class is never added twice.
    serverStatus.getStyleClass().remove("online");
    if (result == null) {
      serverStatus.setText("Statut indisponible");
      serverPlayers.setText("");
    } else {
      serverStatus.setText("●  En ligne");
      serverStatus.getStyleClass().add("online");
      serverPlayers.setText(result.playersOnline() + " / " + result.maxPlayers() + " joueurs");
    }
  }

  /**
   * Does nothing while busy. The status text is bound to the task's messages until finishTask
   * unbinds it. The success function turns the value into the final message, and failures pass
   * through userMessage.
   */
  private <T> void startTask(Task<T> task, Function<T, String> success) {
    if (active != null) return;
    active = task;
    setBusy(true);
    status.textProperty().bind(task.messageProperty());
    task.setOnSucceeded(event -> finishTask(success.apply(task.getValue())));
    task.setOnCancelled(event -> finishTask("Opération annulée."));
    task.setOnFailed(event -> finishTask(userMessage(task.getException())));
    run(task, "torlefen-launcher");
  }

  /**
   * Daemon threads keep pending work from holding the JVM open after exit.
   */
  private static void run(Task<?> task, String name) {
    Thread thread = new Thread(task, name);
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * The status is unbound before setText, because setting a bound property throws. Clearing active
   * before setBusy unlocks the controls.
   */
  private void finishTask(String result) {
    status.textProperty().unbind();
    status.setText(result);
    active = null;
    devicePanel.setVisible(false);
    devicePrompt = null;
    deviceCode.setText("");
    setBusy(false);
    showAccount();
  }

  /**
   * Callers set or clear active beforehand, so refreshGameControls computes the lock from the
   * current state.
   */
  private void setBusy(boolean busy) {
    refreshGameControls();
    connect.setDisable(busy);
    settings.setDisable(busy);
    progress.setVisible(busy);
  }

  /**
   * Needs the settings pane from createScene. It also refreshes game controls, because play's lock
   * depends on the session.
   */
  private void showAccount() {
    boolean signedIn = session != null;
    accountState.setText(signedIn ? "Compte connecté" : "Compte déconnecté");
    headerAccount.setText(signedIn ? session.username() + "  ▾" : "Compte Microsoft");
    playNav.setVisible(signedIn);
    playNav.setManaged(signedIn);
    loginNav.setVisible(!signedIn);
    loginNav.setManaged(!signedIn);
    play.setVisible(signedIn);
    play.setManaged(signedIn);
    refreshGameControls();
    connect.setVisible(!signedIn);
    settings.setAccount(session, remembered.exists());
  }

  void setSession(MinecraftSession newSession) {
    session = newSession;
    showAccount();
  }

  private ImageView logo(double size) {
    ImageView image = new ImageView(logo);
    image.setFitWidth(size);
    image.setFitHeight(size);
    image.setPreserveRatio(true);
    return image;
  }

  private Button external(String text, String url) {
    Button button = button(text + "   ↗", "secondary");
    button.setMaxWidth(Double.MAX_VALUE);
    button.setOnAction(event -> open(url));
    return button;
  }

  /**
   * Asks the platform through HostServices to open the address, usually in the default browser.
   */
  private void open(String url) { getHostServices().showDocument(url); }

  static Button button(String text, String style) {
    Button button = new Button(text);
    button.getStyleClass().add(style);
    return button;
  }

  static Label label(String text, String style) {
    Label label = new Label(text);
    label.getStyleClass().add(style);
    return label;
  }

  /**
   * Replaces any earlier graphic, so play can be decorated again each time its state changes.
   */
  private static void decorate(Labeled control, String iconName) {
    control.setGraphic(icon(iconName));
    control.setGraphicTextGap(10);
  }

  private static Node icon(String name) {
    return LauncherIcons.create(name);
  }

  private static Region spacer() {
    Region region = new Region();
    region.setMinSize(0, 0);
    return region;
  }

  /**
   * Resolves the name next to this class. A missing resource throws NullPointerException at
   * construction.
   */
  private static String asset(String name) {
    return Objects.requireNonNull(LauncherWindow.class.getResource(name)).toExternalForm();
  }

  /**
   * Shows an IOException's own message only when it exists, has no "://" and is under 250
   * characters. Anything else, including a message that contains an address, gets the generic
   * text.
   */
  private static String userMessage(Throwable throwable) {
    if (throwable instanceof IOException && throwable.getMessage() != null
        && !throwable.getMessage().contains("://") && throwable.getMessage().length() < 250) {
      return throwable.getMessage();
    }
    return "L’opération a échoué. Vérifie la connexion et réessaie.";
  }
}
