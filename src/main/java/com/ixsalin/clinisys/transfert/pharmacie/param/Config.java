/*
 * Holds shared constants and a few mutable static values for the transfer module: a preferences
 * name and its keys, a debug switch, a module label, a core service address and an HTTP header
 * name.
 */
package com.ixsalin.clinisys.transfert.pharmacie.param;

/**
 * Constantes.
 */
public class Config {
    public final static String PREFERENCES = "DispensationTransfert";

    /**
     * Boxed Boolean; the inline comment ties true to test mode and false to production.
     */
    public final static Boolean IS_DEBUGGING = true;  // true: Mode test, false: Mode production

    public static String MODULE = "Transfert_Pharmacie_EGY";

    /**
     * Not final and starts at 0L, so any code may overwrite it at run time and readers see the
     * latest write.
     */
    public static Long CURRENTE_DATE = 0L;
    public static String PWD = "PASSWORD_PLACEHOLDER";
    public static String SERVEUR_CSYS_CORE= "http://203.0.113.10:8084/dmi-core/DossierSoinWSService?wsdl";
    public static String Pref_URL = "URL";

    /**
     * Key names below are stored under this group, separate from the PREFERENCES name.
     */
    public static final String PREF = "Transfert";
    public static final String CODE_MODE = "type";
    public static final String CODE_DATE = "date";
    public static final String CODE_DEP_SOURCE = "depotSource";
    public static final String CODE_DEP = "depot";
    public static final String DESC_DEP_SOURCE="dateSource";
    public static final String CODE_CATEGORIE_DEPOT="catDep";
    public static final String DESC_CATEGORIE_DEPOT="descDep";


    /**
     * Standard HTTP request header naming the language the client accepts.
     */
    public static final String HEADER_LANGUAGE  = "Accept-Language";




}
