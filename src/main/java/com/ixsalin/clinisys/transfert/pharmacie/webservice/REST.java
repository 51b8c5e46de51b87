/*
 * Collects relative paths for REST calls to the login, pharmacy, request and purchase-settings
 * back ends, to be joined after a server base address. Paths ending in '?' expect query parameters
 * appended, paths ending in '/' expect an identifier appended, and the others are used as they
 * stand. Apart from Data_serveur the fields are not final, so any code can reassign a path at run
 * time and every later caller then uses the new value.
 */
package com.ixsalin.clinisys.transfert.pharmacie.webservice;

/**
 * Géstion des URLs de webserivces REST
 */
public class REST {
    public static String LOGIN = "/CliniSys/login?";
    public static String DATE_NOW= "/CliniSys/dateNow";
    /**
     * Trailing '/' means the caller appends an identifier directly after it.
     */
    public static String SEARCHONE_QR_CODE= "/pharmacie-core/stock/";
    public static String ARTICLES_TRANSFERT= "/pharmacie-core/api/v2/stock?";
    public static String COUNTER= "/pharmacie-core/Parametrage/counter?";
    public static String LISTE_TRANSFERT= "/demande-core/api/demandetrs?";
    public static String DETAILS_DEMANDE_TR= "/demande-core/api/demandetrs/searches/details";
    /**
     * Same base as the searches path above, but an identifier is appended to reach one request.
     */
    public static String DETAIL_TRANSFERT= "/demande-core/api/demandetrs/";
    public static String CATEGORIE_DEPOTS= "/parametrage-achat-core/api/categorie-depots?";
    public static String DEPOT_SOURCE= "/parametrage-achat-core/api/depots/principal?";
    public static String DEPOT= "/parametrage-achat-core/api/depots?";
    public static String POST_TRANSFERT= "/pharmacie-core/transfert-inter-depot";
    public static String POST_QUITTANCE= "/pharmacie-core/transfert-recup";
    /**
     * Trailing '/' means an identifier follows, as with the other single-item paths.
     */
    public static String RESTE_RECUPERATIONS= "/pharmacie-core/api/reste-recuperations/";
    public static String LISTE_DETAIL_QUITTANCE= "/pharmacie-core/api/quittances/searches/details?";
    public static String LISTE_QUITTANCE= "/pharmacie-core/api/quittances?";
    public static String DETAIL_QUITTANCE= "/pharmacie-core/api/quittances/";
    public static String DATE= "/transfert/api/date";
    public static String TRANSFERT= "/transfert/api/transfert";
    /**
     * The only final entry, so it cannot be reassigned like the others.
     */
    public static final String Data_serveur = "/pharmacie-core/Parametrage/DateServeur";
    public static String ARTICLE= "/transfert/api/articles/";
    /**
     * Already ends with the depot-id parameter name, so the caller appends the depot identifier
     * itself and any further parameter needs '&'.
     */
    public static String POST_SEARCHES= "/pharmacie-core/stock/searches?depot-id=";


}
