/*
 * Keeps each player's district progression in the account tag that DistrictData returns. Work
 * events raise job skills, account XP, the daily, weekly and seasonal counters and an item
 * collection, and tickPlayer adds play time. snapshot and view only read this tag to work out
 * levels, quest states and achievement states. act checks a request and then applies it, or throws
 * IllegalArgumentException with a message for the player. Each daily, weekly and seasonal section
 * stores a "period" string: code that writes replaces an out-of-date section, and code that reads
 * treats it as empty.
 */
package fr.velvirex.launcher.district;

import fr.velvirex.launcher.district.economy.Economy;
import fr.velvirex.launcher.district.web.PortalBridge;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.OptionalLong;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Évolution du compte, métiers, défis, collections et rendu des pages du Portail. */
final class DistrictProgress {
    /**
     * The id is the key under "skills" and the value stored in the account's "job" string; label
     * and action are only displayed.
     */
    private record Job(String id, String label, String action) {}

    private static final List<Job> JOBS = List.of(
            new Job("mineur", "Mineur", "Extrais des minerais."),
            new Job("bucheron", "Bûcheron", "Coupe des bûches qui n’ont pas été posées."),
            new Job("fermier", "Fermier", "Récolte des cultures mûres."),
            new Job("forgeron", "Forgeron", "Récupère des lingots au four."),
            new Job("pecheur", "Pêcheur", "Attrape les prises à la pêche."),
            new Job("chasseur", "Chasseur", "Affronte les monstres."),
            new Job("ingenieur", "Ingénieur", "Fabrique des objets."));

    /**
     * Account level is 1 + xp/100 and job level is 1 + skill/50, both through progression.
     */
    private static final int GLOBAL_STEP = 100;
    private static final int JOB_STEP = 50;

    private static final int DAILY_TARGET = 25;
    private static final int WEEKLY_TARGET = 150;

    /**
     * The two arrays match by index: tier i needs SEASON_THRESHOLDS[i] seasonal XP before
     * SEASON_TITLES[i] can be equipped. The "saison" page repeats these numbers as literal text.
     */
    private static final List<String> SEASON_TITLES = List.of("Éclaireur", "Artisan du District", "Gardien du District");
    private static final int[] SEASON_THRESHOLDS = {250, 1_000, 2_500};

    /**
     * The bonus runs for the first 10 minutes of each 2-hour slot counted from the Unix epoch, so
     * it starts at every even UTC hour.
     */
    private static final long BONUS_PERIOD_SECONDS = 2L * 60L * 60L;
    private static final long BONUS_DURATION_SECONDS = 10L * 60L;

    /**
     * measure receives the account tag and the wallet balance, which is null when Economy reports
     * none. achievement() caps the result at target.
     */
    private record Achievement(
            String id,
            String label,
            String description,
            int target,
            ToIntBiFunction<CompoundTag, Long> measure) {}

    /**
     * The wealth measure clamps to 100 000 before the int cast, so a large long balance cannot
     * wrap to a negative value.
     */
    private static final List<Achievement> ACHIEVEMENTS = List.of(
            new Achievement("gather", "Artisan du District", "Gagner 100 points de métier.", 100,
                    (player, balance) -> skillTotal(player)),
            new Achievement("create", "Ingénieur confirmé", "Gagner 25 points d’ingénierie.", 25,
                    (player, balance) -> skill(player, "ingenieur")),
            new Achievement("explore", "Explorateur", "Découvrir 30 objets différents.", 30,
                    (player, balance) -> player.getCompound("collection").size()),
            new Achievement("timber", "Bûcheron confirmé", "Gagner 100 points de bûcheron.", 100,
                    (player, balance) -> skill(player, "bucheron")),
            new Achievement("forge", "Maître de la forge", "Gagner 100 points de forgeron.", 100,
                    (player, balance) -> skill(player, "forgeron")),
            new Achievement("wealth", "Économiste", "Atteindre 100 000 pièces.", 100_000,
                    (player, balance) -> balance == null ? 0 : (int) Math.min(100_000, balance)));

    private DistrictProgress() {}

    static String jobIds() {
        return JOBS.stream().map(Job::id).collect(Collectors.joining(" / "));
    }

    static String achievementIds() {
        return ACHIEVEMENTS.stream().map(Achievement::id).collect(Collectors.joining(" / "));
    }

    /**
     * An absent balance becomes null. snapshot passes it on, and the wealth measure reads null as
     * 0.
     */
    static PortalBridge.Progress portalProgress(ServerPlayer player) {
        CompoundTag data = DistrictData.get(player.server).player(player);
        OptionalLong balance = Economy.balance(player);
        long today = day();
        return new PortalBridge.Progress(
                nonnegative(data,"xp"),
                nonnegative(data,"seconds"),
                snapshot(data,balance.isPresent()?balance.getAsLong():null,today));
    }

    /**
     * today is a UTC epoch day, and the weekly quest derives its week from it. A stored title that
     * is not one of SEASON_TITLES is reported as null.
     */
    static PortalBridge.DistrictSnapshot snapshot(CompoundTag data, Long balance, long today) {
        PortalBridge.ProgressLevel global = progression(nonnegative(data,"xp"), GLOBAL_STEP);
        List<PortalBridge.JobProgress> jobs = JOBS.stream().map(job -> {
            PortalBridge.ProgressLevel progress = progression(skill(data,job.id()), JOB_STEP);
            return new PortalBridge.JobProgress(job.id(), progress.level(), progress.xp(), progress.current(), progress.target());
        }).toList();
        List<PortalBridge.AchievementProgress> achievements = ACHIEVEMENTS.stream()
                .map(achievement -> achievement(data, achievement, balance)).toList();
        List<PortalBridge.QuestProgress> quests = List.of(
                questProgress(data, DAILY, today),
                questProgress(data, WEEKLY, today));
        String title = data.getString("title");
        return new PortalBridge.DistrictSnapshot(
                balance,
                data.getString("job"),
                global,
                jobs,
                achievements,
                quests,
                SEASON_TITLES.contains(title) ? title : null);
    }

    /**
     * Example: total 235 with step 100 gives level 3, xp 235, current 35 and target 100.
     */
    private static PortalBridge.ProgressLevel progression(int total, int levelSize) {
        return new PortalBridge.ProgressLevel(1+total/levelSize,total,total%levelSize,levelSize);
    }

    /**
     * Records one work action. Creative and spectator players, and amounts below 1, earn nothing.
     */
    static void event(ServerPlayer player, String job, int amount, ItemStack reward) {
        if (amount<1 || player.isCreative() || player.isSpectator()) return;
        DistrictData data=DistrictData.get(player.server); CompoundTag account=data.player(player);
        long now=System.currentTimeMillis();
        // Each job has its own timestamp. A second event for the same job less than 400 ms after
        // the last accepted one is dropped entirely, including its item reward.
        if(now-account.getLong("lastSkill_"+job)<400L) return;
        account.putLong("lastSkill_"+job,now);
        int effective=Math.min(amount,16);
        CompoundTag skills=DistrictData.section(account,"skills");
        increase(skills,job,effective);
        int boost=secondsIntoEventPeriod()<BONUS_DURATION_SECONDS?2:1;
        // Example: amount 20 in the player's own job during the bonus window gives effective 16
        // and 16 × 2 × 4 = 128 account XP. Another job outside the bonus gives 16 × 1 × 2 = 32.
        increase(account,"xp",effective*boost*(job.equals(account.getString("job"))?4:2));
        // period() swaps in a fresh section whenever the stored day, week or quarter differs, so
        // counters restart with each new period.
        long today=day(); CompoundTag dayData=period(account,"day",Long.toString(today)); CompoundTag weekData=period(account,"week",Long.toString(week(today))); CompoundTag seasonData=period(account,"season",season());
        // Each job is stored once as a key under "disciplines", so its size counts the distinct
        // jobs practised this week. Seasonal XP ignores the bonus multiplier.
        increase(dayData,"count",effective); increase(weekData,"count",effective); DistrictData.section(weekData,"disciplines").putBoolean(job,true); increase(seasonData,"xp",effective*2);
        // Only the first reward of each item id counts, up to 4096 ids, and each new id adds 5
        // account XP.
        if(!reward.isEmpty()){ String id=BuiltInRegistries.ITEM.getKey(reward.getItem()).toString(); CompoundTag items=DistrictData.section(account,"collection"); if(items.size()<4096&&!items.contains(id)){items.putBoolean(id,true); increase(account,"xp",5);} }
        data.setDirty();
    }

    static List<String> eventSummary() {
        long elapsed = secondsIntoEventPeriod();
        if (elapsed < BONUS_DURATION_SECONDS) {
            long remaining = BONUS_DURATION_SECONDS - elapsed;
            return List.of("Heure des métiers · XP de compte doublée", "Temps restant : " + minutes(remaining) + " min.");
        }
        return List.of(
                "Heure des métiers · XP de compte doublée pendant dix minutes",
                "Prochain événement dans " + minutes(BONUS_PERIOD_SECONDS - elapsed) + " min.");
    }

    /**
     * floorMod keeps the result in [0, 7200) even for negative epoch seconds.
     */
    private static long secondsIntoEventPeriod() {
        return Math.floorMod(Instant.now().getEpochSecond(), BONUS_PERIOD_SECONDS);
    }

    /**
     * Rounds up: 61 seconds gives 2, 59 gives 1 and 0 gives 0.
     */
    private static long minutes(long seconds) {
        return (seconds+59L)/60L;
    }

    /**
     * Each call adds 30 seconds of play time. A non-blank guild also gains 1 XP in the "guilds"
     * table.
     */
    static void tickPlayer(ServerPlayer player) {
        DistrictData data=DistrictData.get(player.server); CompoundTag account=data.player(player); increase(account,"seconds",30);
        String guild=account.getString("guild"); if(!guild.isBlank()) increase(data.table("guilds").getCompound(guild),"xp",1);
        data.setDirty();
    }

    /**
     * Builds the text lines of a portal page. An unknown screen name gives an empty list.
     */
    static List<String> view(ServerPlayer player,String screen){ DistrictData data=DistrictData.get(player.server); CompoundTag account=data.player(player); return switch(screen){
        case "profil" -> List.of(player.getGameProfile().getName(),"Niveau "+level(account.getInt("xp")),"Métier : "+job(account),"Temps de jeu : "+account.getInt("seconds")/60+" min","Titre : "+(account.getString("title").isBlank()?"Aucun":account.getString("title")));
        // Uses the raw xp here: 250 gives "Niveau 3" and "Encore 50 XP".
        case "niveau" -> List.of("Niveau "+level(account.getInt("xp")),account.getInt("xp")+" XP","Encore "+(GLOBAL_STEP-account.getInt("xp")%GLOBAL_STEP)+" XP avant le niveau suivant.");
        case "metiers" -> { ArrayList<String> choices=new ArrayList<>(); choices.add("Ton métier : "+job(account)); choices.add("Ton métier double l’expérience globale gagnée par les actions correspondantes."); JOBS.forEach(job -> choices.add(job.label()+" ("+job.id()+") · "+job.action())); yield choices; }
        case "competences" -> JOBS.stream().map(job -> { PortalBridge.ProgressLevel progress=progression(skill(account,job.id()),JOB_STEP); return job.label()+" · niveau "+progress.level()+" · "+progress.xp()+" points"; }).toList();
        case "jour" -> questView(account,DAILY,day());
        case "semaine" -> questView(account,WEEKLY,day());
        case "succes" -> { OptionalLong balance=Economy.balance(player); yield ACHIEVEMENTS.stream().map(achievement -> { PortalBridge.AchievementProgress progress=achievement(account,achievement,balance.isPresent()?balance.getAsLong():null); return achievement.id()+" · "+achievement.label()+" · "+achievement.description()+" · "+label(progress.state())+" ("+progress.current()+"/"+progress.target()+")"; }).toList(); }
        // Seasonal XP counts only if the stored period is the current quarter. Otherwise the page
        // shows 0 and nothing is written.
        case "saison" -> { CompoundTag season=account.getCompound("season"); int value=season().equals(season.getString("period"))?season.getInt("xp"):0; yield List.of("Saison "+season()+" · "+value+" XP saisonniers", "1 · "+SEASON_TITLES.get(0)+" · 250 XP", "2 · "+SEASON_TITLES.get(1)+" · 1 000 XP", "3 · "+SEASON_TITLES.get(2)+" · 2 500 XP"); }
        case "collections" -> collection(account);
        case "classements" -> leaderboard(data);
        default -> List.of();
    };}

    /**
     * Applies a player request. Any refusal throws before setDirty runs, and each branch checks
     * before it mutates, so a failed request leaves the account as it was.
     */
    static String act(ServerPlayer player,String action,String value){ DistrictData data=DistrictData.get(player.server); CompoundTag account=data.player(player); String message=switch(action){
        // Matches an id or a label, ignoring case. After a change, another change is refused for
        // 24 hours. Re-selecting the current job always succeeds and does not restart the timer. A
        // first choice passes because an unset "jobChange" reads as 0.
        case "job" -> { String requested=value.toLowerCase(Locale.ROOT); Job selected=JOBS.stream().filter(job -> job.id().equals(requested)||job.label().equalsIgnoreCase(requested)).findFirst().orElseThrow(()->new IllegalArgumentException("Métier inconnu.")); long now=System.currentTimeMillis(); if(now-account.getLong("jobChange")<86_400_000L&&!account.getString("job").equals(selected.id())) throw new IllegalArgumentException("Tu peux changer de métier une fois par jour."); if(!account.getString("job").equals(selected.id())){account.putString("job",selected.id());account.putLong("jobChange",now);} yield "Métier sélectionné : "+selected.label(); }
        case "daily" -> claimQuest(account,DAILY,day());
        case "weekly" -> claimQuest(account,WEEKLY,day());
        // Only the wealth achievement queries Economy, since the other measures ignore the
        // balance. The claim time is stored in epoch seconds.
        case "achievement" -> { OptionalLong balance=value.equals("wealth")?Economy.balance(player):OptionalLong.empty(); claimAchievement(account,value,balance.isPresent()?balance.getAsLong():null,Instant.now().getEpochSecond()); yield "Succès validé · +150 XP."; }
        // Only "1" to "3" are accepted, so "2" gives index 1 and needs 1 000 XP this quarter. In a
        // new quarter period() resets the XP, which locks every tier again. Refreshing the tab
        // name lets displayTitle show the new title.
        case "season" -> { int index=value.length()==1?value.charAt(0)-'1':-1; if(index<0||index>=SEASON_TITLES.size()) throw new IllegalArgumentException("Choisis un palier entre 1 et 3."); CompoundTag season=period(account,"season",season()); if(season.getInt("xp")<SEASON_THRESHOLDS[index]) throw new IllegalArgumentException("Ce palier est encore verrouillé."); account.putString("title",SEASON_TITLES.get(index)); player.refreshTabListName(); yield "Titre équipé : "+SEASON_TITLES.get(index); }
        // One lot per 10 distinct items, paid once. Example: 37 items with 1 lot already paid
        // gives earned 3 and (3 − 1) × 50 = 100 XP.
        case "collection" -> { int earned=account.getCompound("collection").size()/10; int awarded=account.getInt("collectionAwards"); if(earned<=awarded) throw new IllegalArgumentException("Découvre dix objets différents pour débloquer le prochain lot."); int xp=(earned-awarded)*50; account.putInt("collectionAwards",earned); increase(account,"xp",xp); yield "Récompense de collection · +"+xp+" XP."; }
        default -> throw new IllegalArgumentException("Action de progression inconnue.");
    }; data.setDirty(); return message; }

    /**
     * The disciplines check only affects the weekly quest, because the daily quest requires 0.
     * When the state is "ready", data is the stored section: a detached empty tag would have count
     * 0.
     */
    private static String claimQuest(CompoundTag account,Quest quest,long today){ CompoundTag data=activeQuest(account,quest,today); if(quest.minDisciplines()>data.getCompound("disciplines").size()) throw new IllegalArgumentException("Pratique au moins trois disciplines différentes cette semaine."); PortalBridge.QuestProgress progress=questProgress(account,quest,today); if(!progress.state().equals("ready")) throw new IllegalArgumentException("Objectif incomplet ou récompense déjà récupérée."); data.putBoolean("claimed",true); increase(account,"xp",quest.reward()); return "Objectif validé · +"+quest.reward()+" XP."; }

    /**
     * minDisciplines of 0 marks the daily quest, whose period is the day; otherwise the period is
     * the week. A stale section is not replaced. A detached empty tag is returned so that reading
     * never changes the account.
     */
    private static CompoundTag activeQuest(CompoundTag account,Quest quest,long today){ CompoundTag data=account.getCompound(quest.tag()); String period=Long.toString(quest.minDisciplines()==0?today:week(today)); return period.equals(data.getString("period"))?data:new CompoundTag(); }

    /**
     * A claimed quest shows its full target. Otherwise the count is capped at the target, and
     * "ready" also needs enough distinct disciplines.
     */
    private static PortalBridge.QuestProgress questProgress(CompoundTag account,Quest quest,long today){ CompoundTag data=activeQuest(account,quest,today); boolean claimed=data.getBoolean("claimed"); int current=claimed?quest.target():Math.min(quest.target(),nonnegative(data,"count")); boolean ready=current>=quest.target()&&data.getCompound("disciplines").size()>=quest.minDisciplines(); return new PortalBridge.QuestProgress(quest.id(),state(claimed,ready),current,quest.target(),quest.reward()); }
    /**
     * The disciplines line only appears for quests that require them, which here is the weekly
     * one.
     */
    private static List<String> questView(CompoundTag account,Quest quest,long today){ PortalBridge.QuestProgress progress=questProgress(account,quest,today); ArrayList<String> values=new ArrayList<>(); values.add("Actions de métier : "+progress.current()+" / "+progress.target()); if(quest.minDisciplines()>0){ int disciplines=activeQuest(account,quest,today).getCompound("disciplines").size(); values.add("Disciplines pratiquées : "+disciplines+" / "+quest.minDisciplines()+" requises"); } values.add(progress.state().equals("claimed")?"Récompense récupérée.":"Récompense : "+quest.reward()+" XP"); values.add(quest.renewal()); return values; }

    /**
     * claimedAt is reported only for a claimed achievement with a positive stored time; otherwise
     * it is null.
     */
    private static PortalBridge.AchievementProgress achievement(CompoundTag account,Achievement achievement,Long balance){ boolean claimed=account.getCompound("achievements").getBoolean(achievement.id()); int current=claimed?achievement.target():Math.min(achievement.target(),achievement.measure().applyAsInt(account,balance)); long claimedAt=account.getCompound("achievementDates").getLong(achievement.id()); return new PortalBridge.AchievementProgress(achievement.id(),state(claimed,current>=achievement.target()),current,achievement.target(),claimed&&claimedAt>0?claimedAt:null); }
    /**
     * Claimable only in the "ready" state, so a second claim is refused. Marks the achievement,
     * stores the time and adds 150 account XP.
     */
    static void claimAchievement(CompoundTag account,String id,Long balance,long claimedAt){ Achievement achievement=ACHIEVEMENTS.stream().filter(value -> value.id().equals(id)).findFirst().orElseThrow(()->new IllegalArgumentException("Succès inconnu.")); if(!achievement(account,achievement,balance).state().equals("ready")) throw new IllegalArgumentException("Succès indisponible ou déjà réclamé."); DistrictData.section(account,"achievements").putBoolean(achievement.id(),true); DistrictData.section(account,"achievementDates").putLong(achievement.id(),claimedAt); increase(account,"xp",150); }
    private static String state(boolean claimed,boolean ready){ return claimed?"claimed":ready?"ready":"pending"; }
    private static String label(String state){ return switch(state){ case "claimed" -> "obtenu"; case "ready" -> "à récupérer"; default -> "en cours"; }; }

    /**
     * Shows the first 40 ids in sorted order, while the header counts them all.
     */
    private static List<String> collection(CompoundTag account){ CompoundTag collection=account.getCompound("collection"); ArrayList<String> values=new ArrayList<>(); values.add(collection.size()+" objets découverts · un lot tous les 10 objets."); collection.getAllKeys().stream().sorted().limit(40).forEach(values::add); return values; }
    /**
     * Builds three tables in turn; "Points de récolte" adds the fermier and mineur skills.
     */
    private static List<String> leaderboard(DistrictData data){ CompoundTag players=data.table("players"); ArrayList<String> values=new ArrayList<>(); ranking(values,players,"Expérience",account -> account.getInt("xp")); ranking(values,players,"Minutes jouées",account -> account.getInt("seconds")/60); ranking(values,players,"Points de récolte",account -> account.getCompound("skills").getInt("fermier")+account.getCompound("skills").getInt("mineur")); return values; }
    /**
     * Top five by descending score, with ties ordered by name ascending.
     */
    private static void ranking(List<String> values,CompoundTag players,String label,ToIntFunction<CompoundTag> score){ values.add(label); players.getAllKeys().stream().map(players::getCompound).sorted(Comparator.comparingInt(score).reversed().thenComparing(account -> account.getString("name"))).limit(5).forEach(account -> values.add(account.getString("name")+" · "+score.applyAsInt(account))); }
    /**
     * Unlike activeQuest, this replaces a stale or missing section in the account, so only callers
     * that are about to write use it.
     */
    private static CompoundTag period(CompoundTag account,String key,String period){ CompoundTag data=account.getCompound(key); if(!period.equals(data.getString("period"))){data=new CompoundTag();data.putString("period",period);account.put(key,data);} return data; }
    private static String job(CompoundTag account){String id=account.getString("job");return JOBS.stream().filter(job -> job.id().equals(id)).map(Job::label).findFirst().orElse("Aucun");}
    /**
     * Clamps negative XP to 0, so the lowest level shown is 1.
     */
    private static int level(int xp){ return progression(Math.max(0,xp),GLOBAL_STEP).level(); }
    private static int skillTotal(CompoundTag account){return JOBS.stream().mapToInt(job -> skill(account,job.id())).sum();}
    private static int skill(CompoundTag account,String job){return nonnegative(account.getCompound("skills"),job);}
    private static int nonnegative(CompoundTag data,String key){ return Math.max(0, data.getInt(key)); }
    private static long day(){return LocalDate.now(ZoneOffset.UTC).toEpochDay();}
    /**
     * Epoch day 0 was a Thursday, so adding 3 makes weeks change on Monday: day 3 (Sunday) gives
     * week 0 and day 4 (Monday) gives week 1.
     */
    private static long week(long day){return Math.floorDiv(day+3L,7);}
    /**
     * The quarter comes from the UTC month: month 5 gives "-T2" after the year.
     */
    private static String season(){LocalDate now=LocalDate.now(ZoneOffset.UTC);return now.getYear()+"-T"+(((now.getMonthValue()-1)/3)+1);}
    /**
     * The sum is done in long and capped at 268 435 455, so repeated gains cannot overflow int.
     */
    static void increase(CompoundTag data,String key,int value){data.putInt(key,(int)Math.min(268_435_455L,(long)data.getInt(key)+value));}
    /**
     * Adds "[title] " before the tab-list name of server players who have a non-blank title.
     */
    static void displayTitle(PlayerEvent.TabListNameFormat event){ if(!(event.getEntity() instanceof ServerPlayer player)) return; String title=DistrictData.get(player.server).player(player).getString("title"); if(!title.isBlank()) event.setDisplayName(Component.literal("["+title+"] ").append(player.getDisplayName())); }

    /**
     * minDisciplines also tells the daily quest (0) from the weekly one in activeQuest.
     */
    private record Quest(String id,String tag,int target,int reward,int minDisciplines,String renewal){}
    private static final Quest DAILY=new Quest("daily","day",DAILY_TARGET,100,0,"Renouvellement à minuit UTC.");
    private static final Quest WEEKLY=new Quest("weekly","week",WEEKLY_TARGET,500,3,"Renouvellement le lundi à minuit UTC.");
}
