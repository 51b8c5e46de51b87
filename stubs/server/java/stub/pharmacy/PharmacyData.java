// Stand-in for the pharmacy server: a small working replacement, written from the app's calls; used by the tests and the start command.
package stub.pharmacy;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The server's in-memory state, loaded from seed.json, and every answer computed from it. Replies
 * use the field names of the app's model classes. Refusals throw {@link ApiError}.
 */
final class PharmacyData {

    /** A refusal: HTTP status and the text sent as {description, message}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String description) {
            super(description);
            this.status = status;
        }
    }

    // ---- seed shapes (seed.json) ----

    static final class Seed {
        Clinique clinique;
        List<User> users = new ArrayList<>();
        List<Categorie> categories = new ArrayList<>();
        List<Depot> depots = new ArrayList<>();
        List<Unite> unites = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Lot> lots = new ArrayList<>();
        List<Stock> stock = new ArrayList<>();
        List<Demande> demandes = new ArrayList<>();
        List<Quittance> quittances = new ArrayList<>();
        List<Reste> restes = new ArrayList<>();
        Map<String, Integer> counters = new HashMap<>();
    }

    static final class Clinique {
        String idCli = "", nomCli = "", codCli = "";
    }

    static final class User {
        String userName = "", password = "", codeMed = "", description = "";
    }

    static final class Categorie {
        String code = "", designation = "", designationSec = "";
        boolean canBePos = true;
    }

    static final class Depot {
        String code = "", categorie = "", designation = "", designationSec = "";
        boolean principal, ouvrenouvex, stup, perime;
    }

    static final class Unite {
        String code = "", designation = "";
    }

    static final class Article {
        String id = "", codeSaisi = "", designation = "", designationSec = "", unite = "";
        double prixAchat;
        boolean perissable = true;
    }

    /** A lot of an article: expiry as days from today (expiryDays) or as yyyy-MM-dd (expiry). */
    static final class Lot {
        String article = "", lot = "", expiry;
        Integer expiryDays;
        transient LocalDate date;
    }

    static final class Stock {
        String depot = "", article = "", lot = "";
        int quantity;
    }

    /** A transfer request of a destination depot. */
    static final class Demande {
        String code = "", numeroDemande = "", depot = "", numDoss = "", patien = "", userCreate = "";
        int daysAgo;
        boolean deleted;
        List<DemandeLine> lines = new ArrayList<>();
    }

    static final class DemandeLine {
        String code = "", article = "";
        int quantite, quantiteRestante;
    }

    /** A receipt (dispensation to a patient from a depot) whose lines are to be recovered. */
    static final class Quittance {
        String numbon = "", numaffiche = "", depot = "", numdoss = "";
        int daysAgo;
        boolean deleted, recovered;
        Client client = new Client();
        List<QuittanceLine> lines = new ArrayList<>();
    }

    static final class Client {
        String code = "", nomCompletAr = "", nomCompletEn = "";
    }

    static final class QuittanceLine {
        String article = "", lot = "";
        int quantite, qteRestante;
    }

    /** What a depot still has to recover for an article (posted with a recovery). */
    static final class Reste {
        String depot = "", article = "", unite = "";
        int quantite;
    }

    // ---- state ----

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss");

    private final Seed s;
    private final LocalDate today = LocalDate.now();
    private final Map<String, String> tokens = new HashMap<>();

    private PharmacyData(Seed seed) {
        this.s = seed;
        for (Lot lot : s.lots) {
            lot.date = lot.expiry != null ? LocalDate.parse(lot.expiry, YMD) : today.plusDays(lot.expiryDays == null ? 0 : lot.expiryDays);
        }
        for (Reste r : s.restes) {
            if (r.unite.isEmpty()) r.unite = article(r.article).unite;
        }
    }

    /** Fresh state from the classpath resource stub/pharmacy/seed.json. */
    static PharmacyData fromSeed() {
        try (InputStream in = PharmacyData.class.getResourceAsStream("/stub/pharmacy/seed.json")) {
            if (in == null) throw new IllegalStateException("stub/pharmacy/seed.json not on the classpath");
            return new PharmacyData(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sign-in, date, counters ----

    /** LOGIN: {user, clinique} with a new token; 401 for an unknown user or a wrong password. */
    synchronized JsonObject login(String userName, String password, String urlCli) {
        for (User u : s.users) {
            if (u.userName.equalsIgnoreCase(userName == null ? "" : userName.trim()) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.userName);
                JsonObject user = new JsonObject();
                user.addProperty("userName", u.userName);
                user.addProperty("codeMed", u.codeMed);
                user.addProperty("codeCli", s.clinique.codCli);
                user.addProperty("description", u.description);
                user.addProperty("token", token);
                JsonObject clinique = new JsonObject();
                clinique.addProperty("idCli", s.clinique.idCli);
                clinique.addProperty("nomCli", s.clinique.nomCli);
                clinique.addProperty("codCli", s.clinique.codCli);
                clinique.addProperty("urlCli", urlCli);
                clinique.addProperty("urlLocalCli", urlCli);
                JsonObject reply = new JsonObject();
                reply.add("user", user);
                reply.add("clinique", clinique);
                return reply;
            }
        }
        throw new ApiError(401, "Nom d'utilisateur ou mot de passe incorrect");
    }

    /** The user name signed in with this token, or null. */
    synchronized String userOfToken(String token) {
        return token == null ? null : tokens.get(token.trim());
    }

    /** DATE_NOW: the server's today at 00:00 (local time), epoch ms. */
    long todayMillis() {
        return today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Data_serveur: the server's date and time as a JSON string. */
    String dateServeur() {
        return new Gson().toJson(LocalDateTime.of(today, java.time.LocalTime.now()).format(YMD_HMS));
    }

    /** COUNTER: next voucher number of the type (type + 6 digits, e.g. TR000301); advances it. */
    synchronized String counter(String type) {
        if (type == null || type.trim().isEmpty()) throw new ApiError(404, "Type de compteur manquant");
        String t = type.trim().toUpperCase(Locale.ROOT);
        int next = s.counters.getOrDefault(t, 0) + 1;
        s.counters.put(t, next);
        return t + String.format(Locale.ROOT, "%06d", next);
    }

    // ---- categories and depots ----

    synchronized JsonArray categories(String canBePos) {
        JsonArray list = new JsonArray();
        for (Categorie c : s.categories) {
            if (canBePos != null && !canBePos.isEmpty() && c.canBePos != Boolean.parseBoolean(canBePos)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("code", c.code);
            o.addProperty("designation", c.designation);
            o.addProperty("designationSec", c.designationSec);
            list.add(o);
        }
        return list;
    }

    /** DEPOT_SOURCE: the principal depot of the category, one object. */
    synchronized JsonObject depotPrincipal(String categorie) {
        for (Depot d : s.depots) {
            if (d.principal && d.categorie.equalsIgnoreCase(nz(categorie))) return depotJson(d);
        }
        throw new ApiError(404, "Aucun dépôt principal pour la catégorie " + nz(categorie));
    }

    /** DEPOT: the destination (not principal) depots of the category; all of them without one. */
    synchronized JsonArray depots(String categorie) {
        JsonArray list = new JsonArray();
        for (Depot d : s.depots) {
            if (d.principal) continue;
            if (categorie != null && !categorie.isEmpty() && !d.categorie.equalsIgnoreCase(categorie)) continue;
            list.add(depotJson(d));
        }
        return list;
    }

    private JsonObject depotJson(Depot d) {
        JsonObject o = new JsonObject();
        o.addProperty("code", d.code);
        o.addProperty("designation", d.designation);
        o.addProperty("designationSec", d.designationSec);
        o.addProperty("ouvrenouvex", d.ouvrenouvex);
        o.addProperty("stup", d.stup);
        o.addProperty("perime", d.perime);
        return o;
    }

    // ---- stock ----

    /**
     * ARTICLES_TRANSFERT: stock of a depot (depot-id, else the principal depot of catgorie-depot),
     * one line per lot (detailed=true) or per article and unit; zero lines only with
     * include-null-quantity=true; q filters on code, designations and id. Expired lots included.
     */
    synchronized JsonArray stock(Map<String, List<String>> q) {
        String categ = param(q, "catgorie-depot", "categorie-depot", "categ-depot", "categDepot");
        String depotId = param(q, "depot-id", "depot", "depotId");
        Depot depot;
        if (depotId != null) {
            depot = depotOr404(depotId);
            if (categ != null && !depot.categorie.equalsIgnoreCase(categ)) {
                throw new ApiError(409, "Le dépôt " + depot.code + " n'appartient pas à la catégorie " + categ);
            }
        } else if (categ != null) {
            depot = null;
            for (Depot d : s.depots) if (d.principal && d.categorie.equalsIgnoreCase(categ)) depot = d;
            if (depot == null) throw new ApiError(404, "Aucun dépôt principal pour la catégorie " + categ);
        } else {
            throw new ApiError(404, "Dépôt manquant");
        }
        boolean includeNull = "true".equalsIgnoreCase(param(q, "include-null-quantity"));
        boolean detailed = !"false".equalsIgnoreCase(param(q, "detailed"));
        String text = nz(param(q, "q")).trim().toLowerCase(Locale.ROOT);
        List<Stock> lines = new ArrayList<>();
        for (Stock st : s.stock) {
            if (!st.depot.equalsIgnoreCase(depot.code)) continue;
            Article a = article(st.article);
            if (!text.isEmpty() && !(a.codeSaisi.toLowerCase(Locale.ROOT).contains(text) || a.id.contains(text)
                    || a.designation.toLowerCase(Locale.ROOT).contains(text) || a.designationSec.toLowerCase(Locale.ROOT).contains(text))) continue;
            lines.add(st);
        }
        return articleLines(lines, detailed, includeNull);
    }

    /**
     * POST_SEARCHES: the usable stock (quantity > 0, not expired) of the given article ids in a
     * depot, per lot (detailed=true) or per article and unit.
     */
    synchronized JsonArray searches(String depotId, boolean detailed, JsonArray ids) {
        Depot depot = depotOr404(nz(depotId));
        List<String> wanted = new ArrayList<>();
        for (JsonElement e : ids) wanted.add(e.getAsString());
        List<Stock> lines = new ArrayList<>();
        for (Stock st : s.stock) {
            if (st.depot.equalsIgnoreCase(depot.code) && wanted.contains(st.article) && st.quantity > 0
                    && !lot(st.article, st.lot).date.isBefore(today)) lines.add(st);
        }
        return articleLines(lines, detailed, false);
    }

    /** Lines as ArticleDTO, sorted by designation then expiry; summed per article when not detailed. */
    private JsonArray articleLines(List<Stock> lines, boolean detailed, boolean includeNull) {
        lines = new ArrayList<>(lines);
        lines.sort(Comparator.comparing((Stock st) -> article(st.article).designation).thenComparing(st -> lot(st.article, st.lot).date));
        JsonArray list = new JsonArray();
        if (detailed) {
            for (Stock st : lines) {
                if (st.quantity > 0 || includeNull) list.add(articleDTO(article(st.article), st.lot, st.quantity));
            }
        } else {
            Map<String, Integer> sums = new LinkedHashMap<>();
            for (Stock st : lines) sums.merge(st.article, st.quantity, Integer::sum);
            for (Map.Entry<String, Integer> e : sums.entrySet()) {
                if (e.getValue() > 0 || includeNull) list.add(articleDTO(article(e.getKey()), "", e.getValue()));
            }
        }
        return list;
    }

    /** An ArticleDTO; the lot's expiry as yyyy-MM-dd ("" without a lot). */
    private JsonObject articleDTO(Article a, String lot, int quantity) {
        JsonObject o = new JsonObject();
        o.addProperty("code", a.codeSaisi);
        o.addProperty("articleID", a.id);
        o.addProperty("codeSaisiArticle", a.codeSaisi);
        o.addProperty("designation", a.designation);
        o.addProperty("designationSec", a.designationSec);
        o.addProperty("prixAchat", a.prixAchat);
        o.addProperty("lotInter", lot);
        o.addProperty("preemptionDate", lot.isEmpty() ? "" : lot(a.id, lot).date.format(YMD));
        o.addProperty("quantity", quantity);
        o.addProperty("unityCode", a.unite);
        o.addProperty("unityDesignation", unite(a.unite).designation);
        return o;
    }

    /**
     * SEARCHONE_QR_CODE: a scanned label "code;expiry;lot;qty" (the recovery screen reads the
     * fields as "code;expiry;qty;unit") looked up in the principal depots' stock: the article by id
     * or entered code, the lot by expiry date (dd/MM/yyyy, dd/MM/yy, yyyy-MM-dd...) and by lot
     * name when a field names one; a field naming another unit refuses it. One ArticleDTO (the
     * depot holding most of that lot, its quantity there), or 404.
     */
    synchronized JsonObject searchOne(String scanned) {
        String[] f = nz(scanned).trim().split(";");
        Article a = findArticle(f[0].trim());
        if (a == null) throw new ApiError(404, "Article introuvable : " + f[0].trim());
        List<Stock> found = new ArrayList<>();
        for (Stock st : s.stock) {
            Depot d = depot(st.depot);
            if (d != null && d.principal && st.article.equals(a.id) && st.quantity > 0) found.add(st);
        }
        if (f.length > 1 && !f[1].trim().isEmpty()) {
            LocalDate date = parseScanDate(f[1].trim());
            if (date == null) throw new ApiError(404, "Date de péremption invalide : " + f[1].trim());
            found.removeIf(st -> !lot(st.article, st.lot).date.equals(date));
        }
        for (int i = 2; i < f.length; i++) {
            String field = f[i].trim();
            if (found.stream().anyMatch(st -> st.lot.equalsIgnoreCase(field))) {
                found.removeIf(st -> !st.lot.equalsIgnoreCase(field));
            }
            for (Unite u : s.unites) {
                if (u.code.equalsIgnoreCase(field) && !u.code.equalsIgnoreCase(a.unite)) {
                    throw new ApiError(404, "Unité " + field + " ne correspond pas à l'article " + a.codeSaisi);
                }
            }
        }
        if (found.isEmpty()) throw new ApiError(404, "Lot introuvable en stock : " + scanned);
        found.sort(Comparator.comparingInt((Stock st) -> st.quantity).reversed());
        Stock st = found.get(0);
        return articleDTO(a, st.lot, st.quantity);
    }

    // ---- transfer requests ----

    /**
     * LISTE_TRANSFERT: requests (model Quittance) of a depot and period; by default neither deleted
     * nor satisfied (satisfactions=SATISFIED, PARTIALLY_SATISFIED, NOT_SATISFIED, or the receipts'
     * RECOVRED / NOT_RECOVRED, comma-separated).
     */
    synchronized JsonArray listeTransfert(Map<String, List<String>> q) {
        Filter filter = new Filter(q);
        List<Demande> found = new ArrayList<>();
        for (Demande d : s.demandes) {
            String state = demandeState(d);
            if (filter.accepts(d.depot, d.deleted, d.daysAgo, state, !state.equals("SATISFIED"), "SATISFIED", "PARTIALLY_SATISFIED", "NOT_SATISFIED")) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparing(d -> d.code));
        JsonArray list = new JsonArray();
        for (Demande d : found) {
            double montant = 0;
            long qteCom = 0;
            for (DemandeLine l : d.lines) {
                montant += l.quantite * article(l.article).prixAchat;
                qteCom += l.quantite;
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", d.code);
            o.addProperty("numeroDemande", d.numeroDemande);
            o.addProperty("coddep", d.depot);
            o.addProperty("desDep", depot(d.depot).designation);
            o.addProperty("dateCreate", createdMillis(d.daysAgo));
            o.addProperty("montantHT", round3(montant));
            o.addProperty("numDoss", d.numDoss);
            o.addProperty("patien", d.patien);
            o.addProperty("qteCom", qteCom);
            o.addProperty("saisieAPartir", "SOINS");
            o.addProperty("userCreate", d.userCreate);
            o.addProperty("satisfait", demandeState(d).equals("SATISFIED"));
            list.add(o);
        }
        return list;
    }

    /** DETAIL_TRANSFERT{code}/details: the request's lines as DetailArticle. */
    synchronized JsonArray detailTransfert(String code) {
        Demande d = demandeOr404(code);
        JsonArray list = new JsonArray();
        for (DemandeLine l : d.lines) {
            Article a = article(l.article);
            JsonObject o = new JsonObject();
            o.addProperty("code", l.code);
            o.add("article", articleTR(a));
            o.addProperty("quantiteCommande", l.quantite);
            o.addProperty("quantiteValide", l.quantite - l.quantiteRestante);
            o.addProperty("quantiteRestante", l.quantiteRestante);
            o.addProperty("quantiteDa", 0);
            o.addProperty("prixAchatHT", a.prixAchat);
            list.add(o);
        }
        return list;
    }

    /**
     * DETAILS_DEMANDE_TR (body: request codes): one DemandeTR per article over those requests, code =
     * article id, quantiteRestante = what they still need, quantite = 0, quantityInStore = the
     * requesting depot's stock of the article.
     */
    synchronized JsonArray detailsDemandeTR(JsonArray codes) {
        Map<String, Integer> restant = new LinkedHashMap<>();
        String depot = "";
        for (JsonElement e : codes) {
            Demande d = demandeOr404(e.getAsString());
            if (depot.isEmpty()) depot = d.depot;
            for (DemandeLine l : d.lines) restant.merge(l.article, l.quantiteRestante, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : restant.entrySet()) {
            Article a = article(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("code", a.id);
            o.add("article", articleTR(a));
            o.addProperty("quantiteRestante", e.getValue());
            o.addProperty("quantite", 0);
            o.addProperty("quantityInStore", stockOf(depot, a.id));
            o.addProperty("prixAchatHT", a.prixAchat);
            o.addProperty("datePeremption", "");
            o.add("details", new JsonArray());
            o.addProperty("codeDepot", depot);
            list.add(o);
        }
        return list;
    }

    private JsonObject articleTR(Article a) {
        JsonObject o = new JsonObject();
        o.addProperty("code", a.id);
        o.addProperty("articleID", a.id);
        o.addProperty("codeSaisi", a.codeSaisi);
        o.addProperty("codeSaisiArticle", a.codeSaisi);
        o.addProperty("designation", a.designation);
        o.addProperty("designationSec", a.designationSec);
        o.addProperty("prixAchat", a.prixAchat);
        o.addProperty("perissable", a.perissable);
        o.addProperty("lotInter", "");
        o.addProperty("quantity", 0);
        JsonObject unite = new JsonObject();
        unite.addProperty("code", a.unite);
        unite.addProperty("designation", unite(a.unite).designation);
        o.add("unite", unite);
        return o;
    }

    /**
     * POST_TRANSFERT (FactureBTDTO): moves each detail's lot and quantity from sourceID to
     * destinationID, then lowers what the relativesBons requests still need for those articles,
     * in order; a request with nothing left is satisfied.
     */
    synchronized void postTransfert(JsonObject f) {
        Depot source = depotOr404(str(f, "sourceID"));
        Depot destination = depotOr404(str(f, "destinationID"));
        checkDepots(source, destination, str(f, "categDepot"));
        List<Demande> bons = new ArrayList<>();
        for (JsonElement e : array(f, "relativesBons")) {
            Demande d = demandeOr404(e.getAsString());
            if (!d.depot.equalsIgnoreCase(destination.code)) throw new ApiError(409, "La demande " + d.code + " n'est pas du dépôt " + destination.code);
            if (demandeState(d).equals("SATISFIED")) throw new ApiError(409, "La demande " + d.code + " est déjà satisfaite");
            bons.add(d);
        }
        boolean perime = f.has("perime") && !f.get("perime").isJsonNull() && f.get("perime").getAsBoolean();
        List<Move> moves = moves(array(f, "details"), source, perime);
        apply(moves, destination);
        for (Move m : moves) {
            int left = m.quantity;
            for (Demande d : bons) {
                for (DemandeLine l : d.lines) {
                    if (left == 0) break;
                    if (!l.article.equals(m.stock.article)) continue;
                    int take = Math.min(left, l.quantiteRestante);
                    l.quantiteRestante -= take;
                    left -= take;
                }
            }
        }
    }

    private String demandeState(Demande d) {
        boolean all = true, none = true;
        for (DemandeLine l : d.lines) {
            if (l.quantiteRestante > 0) all = false;
            if (l.quantiteRestante < l.quantite) none = false;
        }
        return all ? "SATISFIED" : none ? "NOT_SATISFIED" : "PARTIALLY_SATISFIED";
    }

    private Demande demandeOr404(String code) {
        for (Demande d : s.demandes) if (d.code.equalsIgnoreCase(nz(code)) && !d.deleted) return d;
        throw new ApiError(404, "Demande introuvable : " + code);
    }

    // ---- receipts ----

    /**
     * LISTE_QUITTANCE: receipts (QuittanceDTO) of a depot and period; by default neither deleted
     * nor recovered (satisfactions=NOT_RECOVRED / RECOVRED).
     */
    synchronized JsonArray listeQuittance(Map<String, List<String>> q) {
        Filter filter = new Filter(q);
        List<Quittance> found = new ArrayList<>();
        for (Quittance r : s.quittances) {
            if (filter.accepts(r.depot, r.deleted, r.daysAgo, r.recovered ? "RECOVRED" : "NOT_RECOVRED", !r.recovered, "RECOVRED", "NOT_RECOVRED")) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparing(r -> r.numbon));
        JsonArray list = new JsonArray();
        for (Quittance r : found) {
            double montant = 0;
            for (QuittanceLine l : r.lines) montant += l.quantite * article(l.article).prixAchat;
            JsonObject o = new JsonObject();
            o.addProperty("numbon", r.numbon);
            o.addProperty("numaffiche", r.numaffiche);
            o.addProperty("datbon", today.minusDays(r.daysAgo).format(YMD));
            o.addProperty("mntbon", round3(montant));
            o.addProperty("numdoss", r.numdoss);
            o.addProperty("coddep", r.depot);
            o.addProperty("categDepot", depot(r.depot).categorie);
            o.addProperty("satisf", r.recovered ? "RECOVRED" : "NOT_RECOVRED");
            o.addProperty("satisfait", r.recovered);
            list.add(o);
        }
        return list;
    }

    /** DETAIL_QUITTANCE{numbon}: DetailsQuittance {client, mvtstoCollection of Mvtsto}. */
    synchronized JsonObject detailQuittance(String numbon) {
        Quittance r = quittanceOr404(numbon);
        JsonObject client = new JsonObject();
        client.addProperty("code", r.client.code);
        client.addProperty("nomCompletAr", r.client.nomCompletAr);
        client.addProperty("nomCompletEn", r.client.nomCompletEn);
        JsonArray mvts = new JsonArray();
        for (QuittanceLine l : r.lines) {
            Article a = article(l.article);
            JsonObject m = new JsonObject();
            m.addProperty("codart", a.id);
            m.addProperty("desart", a.designation);
            m.addProperty("desArtSec", a.designationSec);
            m.addProperty("qtecom", l.quantite);
            m.addProperty("ancienQte", l.quantite);
            m.addProperty("quantite", l.quantite);
            m.addProperty("qteRestante", l.qteRestante);
            m.addProperty("unityCode", a.unite);
            m.addProperty("unityDesignation", unite(a.unite).designation);
            m.addProperty("montht", round3(l.quantite * a.prixAchat));
            m.addProperty("lot", l.lot);
            mvts.add(m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("numbon", r.numbon);
        o.add("client", client);
        o.add("mvtstoCollection", mvts);
        return o;
    }

    /**
     * LISTE_DETAIL_QUITTANCE (body: numbons): one DemandeRecup per receipt line; JSON "qteRestante"
     * (the model's quantite) = still to recover, JSON "quantite" (the model's qte) = dispensed.
     */
    synchronized JsonArray listeDetailQuittance(String categorie, JsonArray numbons) {
        JsonArray list = new JsonArray();
        for (JsonElement e : numbons) {
            Quittance r = quittanceOr404(e.getAsString());
            if (categorie != null && !categorie.isEmpty() && !depot(r.depot).categorie.equalsIgnoreCase(categorie)) {
                throw new ApiError(409, "La quittance " + r.numbon + " n'est pas de la catégorie " + categorie);
            }
            for (QuittanceLine l : r.lines) {
                JsonObject o = demandeRecup(article(l.article), l.qteRestante, l.quantite, r.depot);
                o.addProperty("isReste", false);
                o.addProperty("numbon", r.numbon);
                list.add(o);
            }
        }
        return list;
    }

    /** RESTE_RECUPERATIONS{depot}: the depot's remainders as DemandeRecup (both quantities = remainder). */
    synchronized JsonArray restes(String depotCode, String categorie) {
        Depot d = depotOr404(depotCode);
        if (categorie != null && !categorie.isEmpty() && !d.categorie.equalsIgnoreCase(categorie)) {
            throw new ApiError(409, "Le dépôt " + d.code + " n'appartient pas à la catégorie " + categorie);
        }
        JsonArray list = new JsonArray();
        for (Reste r : s.restes) {
            if (!r.depot.equalsIgnoreCase(d.code)) continue;
            JsonObject o = demandeRecup(article(r.article), r.quantite, r.quantite, d.code);
            o.addProperty("unityCode", r.unite);
            o.addProperty("unityDesignation", unite(r.unite).designation);
            o.addProperty("isReste", true);
            list.add(o);
        }
        return list;
    }

    private JsonObject demandeRecup(Article a, int qteRestante, int quantite, String depot) {
        JsonObject o = new JsonObject();
        o.addProperty("codart", a.id);
        o.addProperty("articleID", a.id);
        o.addProperty("codeSaisi", a.codeSaisi);
        o.addProperty("desart", a.designation);
        o.addProperty("desArtSec", a.designationSec);
        o.addProperty("priach", a.prixAchat);
        o.addProperty("qteRestante", qteRestante);
        o.addProperty("quantite", quantite);
        o.addProperty("quantityInStore", stockOf(depot, a.id));
        o.addProperty("unityCode", a.unite);
        o.addProperty("unityDesignation", unite(a.unite).designation);
        o.addProperty("lotInter", "");
        o.addProperty("quantiteRecup", 0);
        o.addProperty("datePeremption", "");
        o.addProperty("perissable", a.perissable);
        o.addProperty("mode", 0);
        o.add("details", new JsonArray());
        o.addProperty("codeDepot", depot);
        return o;
    }

    /**
     * POST_QUITTANCE (FactureBTDTO): moves the details' lots from sourceID to destinationID, marks
     * the relativesBons receipts recovered, and replaces the remainders of the destination depot
     * (and of any depotID named) with remainToRecover, summed per article and unit.
     */
    synchronized void postQuittance(JsonObject f) {
        Depot source = depotOr404(str(f, "sourceID"));
        Depot destination = depotOr404(str(f, "destinationID"));
        checkDepots(source, destination, str(f, "categDepot"));
        List<Quittance> bons = new ArrayList<>();
        for (JsonElement e : array(f, "relativesBons")) {
            Quittance r = quittanceOr404(e.getAsString());
            if (!r.depot.equalsIgnoreCase(destination.code)) throw new ApiError(409, "La quittance " + r.numbon + " n'est pas du dépôt " + destination.code);
            if (r.recovered) throw new ApiError(409, "La quittance " + r.numbon + " est déjà récupérée");
            bons.add(r);
        }
        Map<List<String>, Integer> remainders = new LinkedHashMap<>();
        List<String> depots = new ArrayList<>(Collections.singletonList(destination.code));
        for (JsonElement e : array(f, "remainToRecover")) {
            JsonObject o = e.getAsJsonObject();
            Article a = findArticle(str(o, "codart"));
            if (a == null) throw new ApiError(409, "Article introuvable : " + str(o, "codart"));
            String depot = str(o, "depotID").isEmpty() ? destination.code : depotOr404(str(o, "depotID")).code;
            String unite = str(o, "unityCode").isEmpty() ? a.unite : str(o, "unityCode");
            if (!depots.contains(depot)) depots.add(depot);
            remainders.merge(Arrays.asList(depot, a.id, unite), o.has("quantite") ? o.get("quantite").getAsInt() : 0, Integer::sum);
        }
        List<Move> moves = moves(array(f, "details"), source, false);
        apply(moves, destination);
        for (Quittance r : bons) {
            r.recovered = true;
            for (QuittanceLine l : r.lines) l.qteRestante = 0;
        }
        s.restes.removeIf(r -> depots.stream().anyMatch(d -> d.equalsIgnoreCase(r.depot)));
        for (Map.Entry<List<String>, Integer> e : remainders.entrySet()) {
            if (e.getValue() <= 0) continue;
            Reste r = new Reste();
            r.depot = e.getKey().get(0);
            r.article = e.getKey().get(1);
            r.unite = e.getKey().get(2);
            r.quantite = e.getValue();
            s.restes.add(r);
        }
    }

    private Quittance quittanceOr404(String numbon) {
        for (Quittance r : s.quittances) if (r.numbon.equalsIgnoreCase(nz(numbon)) && !r.deleted) return r;
        throw new ApiError(404, "Quittance introuvable : " + numbon);
    }

    // ---- stock moves ----

    private static final class Move {
        Stock stock;
        int quantity;
    }

    private void checkDepots(Depot source, Depot destination, String categorie) {
        if (source.code.equalsIgnoreCase(destination.code)) throw new ApiError(409, "Dépôts source et destination identiques");
        if (!categorie.isEmpty() && !(source.categorie.equalsIgnoreCase(categorie) && destination.categorie.equalsIgnoreCase(categorie))) {
            throw new ApiError(409, "Les dépôts ne sont pas de la catégorie " + categorie);
        }
    }

    /**
     * Checks every detail (MvtstoBTDTO) against the source stock before anything moves: known
     * article and unit, lot by lotInter or by preemptionDate, quantity > 0, not expired unless
     * perime, enough stock (summed over details of the same lot).
     */
    private List<Move> moves(JsonArray details, Depot source, boolean perime) {
        if (details.size() == 0) throw new ApiError(409, "Veuillez saisir au moins un article");
        List<Move> moves = new ArrayList<>();
        Map<Stock, Integer> needed = new HashMap<>();
        for (JsonElement e : details) {
            JsonObject o = e.getAsJsonObject();
            Article a = findArticle(str(o, "articleID"));
            if (a == null) throw new ApiError(409, "Article introuvable : " + str(o, "articleID"));
            String unite = str(o, "unityID");
            if (!unite.isEmpty() && !unite.equalsIgnoreCase(a.unite)) throw new ApiError(409, "Unité " + unite + " invalide pour " + a.designation);
            int quantity = o.has("quantity") ? o.get("quantity").getAsInt() : 0;
            if (quantity <= 0) throw new ApiError(409, "Quantité invalide pour " + a.designation);
            Lot lot = null;
            String lotName = str(o, "lotInter");
            LocalDate date = parseScanDate(str(o, "preemptionDate"));
            for (Lot l : s.lots) {
                if (!l.article.equals(a.id)) continue;
                if (!lotName.isEmpty() ? l.lot.equalsIgnoreCase(lotName) : l.date.equals(date)) lot = l;
            }
            if (lot == null) throw new ApiError(409, "Lot introuvable pour " + a.designation + " : " + lotName);
            if (lot.date.isBefore(today) && !perime) throw new ApiError(409, "Article périmé : " + a.designation + " lot " + lot.lot);
            Stock stock = null;
            for (Stock st : s.stock) {
                if (st.depot.equalsIgnoreCase(source.code) && st.article.equals(a.id) && st.lot.equalsIgnoreCase(lot.lot)) stock = st;
            }
            int total = needed.merge(stock == null ? new Stock() : stock, quantity, Integer::sum);
            if (stock == null || total > stock.quantity) {
                throw new ApiError(409, "Stock insuffisant : " + a.designation + " lot " + lot.lot + " (disponible " + (stock == null ? 0 : stock.quantity) + ")");
            }
            Move m = new Move();
            m.stock = stock;
            m.quantity = quantity;
            moves.add(m);
        }
        return moves;
    }

    private void apply(List<Move> moves, Depot destination) {
        for (Move m : moves) {
            m.stock.quantity -= m.quantity;
            Stock to = null;
            for (Stock st : s.stock) {
                if (st.depot.equalsIgnoreCase(destination.code) && st.article.equals(m.stock.article) && st.lot.equalsIgnoreCase(m.stock.lot)) to = st;
            }
            if (to == null) {
                to = new Stock();
                to.depot = destination.code;
                to.article = m.stock.article;
                to.lot = m.stock.lot;
                s.stock.add(to);
            }
            to.quantity += m.quantity;
        }
    }

    // ---- list filters ----

    /** Query filters shared by the two lists: categories, depot, deleted, satisfactions, from/to day. */
    private final class Filter {
        final List<String> categories, satisfactions;
        final String depot, deleted;
        final LocalDate from, to;

        Filter(Map<String, List<String>> q) {
            categories = values(q, "categ-depots", "categ-depot", "categorie-depot", "catgorie-depot", "categDepot");
            satisfactions = values(q, "satisfactions", "satisfaction", "satisfait");
            depot = param(q, "depot-id", "depot", "coddep", "depotId", "codeDepot");
            deleted = param(q, "deleted");
            from = parseDay(param(q, "fromDate", "du", "dateDebut", "from"));
            to = parseDay(param(q, "toDate", "au", "dateFin", "to"));
        }

        boolean accepts(String depotCode, boolean isDeleted, int daysAgo, String state, boolean open, String... states) {
            if (depot != null && !depot.equalsIgnoreCase(depotCode)) return false;
            if (!categories.isEmpty() && categories.stream().noneMatch(c -> c.equalsIgnoreCase(depot(depotCode).categorie))) return false;
            if (isDeleted != "true".equalsIgnoreCase(deleted)) return false;
            LocalDate day = today.minusDays(daysAgo);
            if (from != null && day.isBefore(from)) return false;
            if (to != null && day.isAfter(to)) return false;
            if (satisfactions.isEmpty()) return open;
            for (String v : satisfactions) {
                String w = v.toUpperCase(Locale.ROOT);
                if (w.equals(state)) return true;
                // A state of this kind of document matches only itself; other words say open or done.
                if (Arrays.asList(states).contains(w)) continue;
                if ((w.startsWith("NOT") || w.equals("FALSE")) && open) return true;
                if ((w.equals("RECOVRED") || w.equals("RECOVERED") || w.equals("SATISFIED") || w.equals("TRUE")) && !open) return true;
            }
            return false;
        }
    }

    // ---- lookups and helpers ----

    private Article article(String id) {
        for (Article a : s.articles) if (a.id.equals(id)) return a;
        throw new IllegalStateException("seed: unknown article " + id);
    }

    /** By id or entered code, ignoring case; null when unknown. */
    private Article findArticle(String code) {
        for (Article a : s.articles) if (a.id.equalsIgnoreCase(nz(code).trim()) || a.codeSaisi.equalsIgnoreCase(nz(code).trim())) return a;
        return null;
    }

    private Lot lot(String article, String lot) {
        for (Lot l : s.lots) if (l.article.equals(article) && l.lot.equalsIgnoreCase(lot)) return l;
        throw new IllegalStateException("seed: unknown lot " + article + "/" + lot);
    }

    private Unite unite(String code) {
        for (Unite u : s.unites) if (u.code.equalsIgnoreCase(code)) return u;
        Unite u = new Unite();
        u.code = code;
        u.designation = code;
        return u;
    }

    private Depot depot(String code) {
        for (Depot d : s.depots) if (d.code.equalsIgnoreCase(nz(code))) return d;
        return null;
    }

    private Depot depotOr404(String code) {
        Depot d = depot(code);
        if (d == null) throw new ApiError(404, "Dépôt introuvable : " + code);
        return d;
    }

    /** All lots of an article in a depot. */
    private int stockOf(String depot, String article) {
        int sum = 0;
        for (Stock st : s.stock) if (st.depot.equalsIgnoreCase(depot) && st.article.equals(article)) sum += st.quantity;
        return sum;
    }

    private long createdMillis(int daysAgo) {
        return today.minusDays(daysAgo).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static double round3(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString().trim() : "";
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** First non-empty value among the names. */
    static String param(Map<String, List<String>> q, String... names) {
        for (String n : names) {
            for (String v : q.getOrDefault(n, Collections.emptyList())) if (!v.trim().isEmpty()) return v.trim();
        }
        return null;
    }

    /** Every value of the names, comma-split. */
    private static List<String> values(Map<String, List<String>> q, String... names) {
        List<String> list = new ArrayList<>();
        for (String n : names) {
            for (String v : q.getOrDefault(n, Collections.emptyList())) {
                for (String part : v.split(",")) if (!part.trim().isEmpty()) list.add(part.trim());
            }
        }
        return list;
    }

    /** A query day: epoch ms, yyyy-MM-dd[...time], dd/MM/yyyy[...], dd-MM-yyyy; null when absent or unreadable. */
    private static LocalDate parseDay(String v) {
        if (v == null) return null;
        if (v.matches("\\d{10,}")) {
            return java.time.Instant.ofEpochMilli(Long.parseLong(v)).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return parseScanDate(v.length() >= 10 ? v.substring(0, 10) : v);
    }

    private static final List<DateTimeFormatter> DATES = Arrays.asList(
            DateTimeFormatter.ofPattern("dd/MM/uuuu"), DateTimeFormatter.ofPattern("uuuu-MM-dd"),
            DateTimeFormatter.ofPattern("dd-MM-uuuu"), DateTimeFormatter.ofPattern("uuuuMMdd"),
            DateTimeFormatter.ofPattern("dd/MM/uu"), DateTimeFormatter.ofPattern("uuMMdd"));

    /** A date as scanned or sent: dd/MM/yyyy, yyyy-MM-dd, dd-MM-yyyy, yyyyMMdd, dd/MM/yy, yyMMdd; null if none fits. */
    private static LocalDate parseScanDate(String v) {
        if (v == null) return null;
        String t = v.trim();
        if (t.length() > 10 && t.matches("\\d{4}-\\d{2}-\\d{2}.*")) t = t.substring(0, 10);
        for (DateTimeFormatter f : DATES) {
            try {
                return LocalDate.parse(t, f.withResolverStyle(ResolverStyle.STRICT));
            } catch (RuntimeException ignored) {
                // next format
            }
        }
        return null;
    }
}
