/*
 * Reads and writes string settings in the private SharedPreferences file named by
 * Config.PREFERENCES: one pair of methods stores each Configuration's value under its own code,
 * the other stores a single server URL under Config.Pref_URL. Writes use commit, so they finish
 * before the method returns, and every method catches and prints its exceptions rather than
 * throwing.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsalin.clinisys.transfert.pharmacie.model.Configuration;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;

public class TransfertFunction {

    public static void setPreferenceConfigurations(Context context, Configuration configuration){
        try{
            SharedPreferences sharedPref = context.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(configuration.getCode(),configuration.getValeur());
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a Configuration holding the code and its stored value, or "" when the key is unset;
     * if reading fails, the object comes back with neither field set.
     */
    public static Configuration getConfigurationByCode(Context context, String parametreCode){
        String valeur="";
        Configuration configuration = new Configuration();
        try{
            SharedPreferences sharedPref = context.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
            valeur=sharedPref.getString(parametreCode,"");
            configuration.setCode(parametreCode);
            configuration.setValeur(valeur);
        }catch (Exception e){
            e.printStackTrace();
        }
        return configuration;
    }

    public static void setPreference(Context context, String url){
        try{
            SharedPreferences sharedPref = context.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(Config.Pref_URL,url);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getConfiguration(Context context){
        // Returns "" for an unset URL; this single space survives only if reading throws.
        String url=" ";
        try{
            SharedPreferences sharedPref=context.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
            url=sharedPref.getString(Config.Pref_URL,"");
        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }
}
