/*
 * Lists the pages of the district menu. Each page names the section whose tab shows it in the
 * sidebar, its French title and the actions that its Actions grid offers. HOME belongs to no
 * section. Only the progression pages whose logic DistrictProgress.act holds carry actions; the
 * other pages only show the lines the server sends, or the menu's empty state.
 */
package fr.velvirex.launcher.district;

import java.util.Arrays;
import java.util.List;

/** Pages du menu du District, rangées par rubrique. */
enum DistrictPage {
    HOME("", "Accueil"),

    WARPS("Survie", "Warps"),
    CLAIMS("Survie", "Claims"),
    HOMES("Survie", "Homes"),
    TELEPORT("Survie", "Téléportation"),
    EVENEMENTS("Survie", "Événements"),
    TOMBES("Survie", "Tombes"),
    SAC("Survie", "Sac à dos"),

    VENTES("Économie", "Hôtel des ventes"),
    PORTEFEUILLE("Économie", "Portefeuille"),
    VIREMENTS("Économie", "Virements"),
    CONTRATS("Économie", "Contrats"),
    BOURSE("Économie", "Bourse"),
    ENTREPRISE("Économie", "Entreprise"),
    RETRAITS("Économie", "Retraits"),

    PROFIL("Progression", "Profil"),
    CLASSEMENTS("Progression", "Classements"),
    METIERS("Progression", "Métiers",
            new Action("job", "Choisir un métier", DistrictProgress.jobIds())),
    COMPETENCES("Progression", "Compétences"),
    NIVEAU("Progression", "Niveau"),
    JOUR("Progression", "Quête quotidienne", new Action("daily", "Récupérer", "")),
    SEMAINE("Progression", "Quête hebdomadaire", new Action("weekly", "Récupérer", "")),
    SUCCES("Progression", "Succès",
            new Action("achievement", "Valider un succès", DistrictProgress.achievementIds())),
    SAISON("Progression", "Saison", new Action("season", "Équiper un titre", "1 / 2 / 3")),
    COLLECTIONS("Progression", "Collections", new Action("collection", "Récupérer un lot", "")),

    AMIS("Communauté", "Amis"),
    GROUPES("Communauté", "Groupes"),
    GUILDES("Communauté", "Guildes"),
    MESSAGES("Communauté", "Messages"),
    VOCAL("Communauté", "Vocal"),
    PARRAINAGE("Communauté", "Parrainage");

    /**
     * One of DistrictClient's section names, or an empty string for HOME.
     */
    final String section;
    final String title;
    /**
     * In the order of the Actions grid. An action id is what DistrictNetwork passes to
     * DistrictProgress.act.
     */
    final List<Action> actions;

    DistrictPage(String section, String title, Action... actions) {
        this.section = section;
        this.title = title;
        this.actions = List.of(actions);
    }

    /**
     * The pages of one section in sidebar order; an unknown name gives an empty list.
     */
    static List<DistrictPage> section(String name) {
        return Arrays.stream(values()).filter(page -> name.equals(page.section) && !page.section.isEmpty()).toList();
    }

    /**
     * An empty hint means the action takes no argument, so the menu shows no text box for it.
     */
    record Action(String id, String label, String hint) {}
}
