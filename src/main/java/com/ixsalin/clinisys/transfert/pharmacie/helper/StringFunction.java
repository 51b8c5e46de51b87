/*
 * Static helpers that shorten strings, with or without an ellipsis, and extract text from escaped
 * rich text.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

public class StringFunction {

    /**
     * E.g. ("Paracetamol", 4) gives "Para..."; a null value or negative number fails inside the
     * try and returns the input.
     */
    public static String subString(String value, int number){
        try{
            if(value.length()>number)
                return value.substring(0, Math.min(value.length(), number)).concat("...");
        }catch(Exception e){
            e.printStackTrace();
        }
        return  value;

    }
    public static String subStringFormatter(String value, int number){
        try{
            if(value.length()>number)
                return value.substring(0, Math.min(value.length(), number));
        }catch(Exception e){
            e.printStackTrace();
        }
        return  value;

    }

    public static String html2text(String html) {
    String obs=html;
    // Three or more pieces around "par" keep only the second, without backslashes; otherwise the
    // whole input is kept.
    String[] result=html.split("par");
    if (result.length >2)
        obs= result[1].replace("\\","");
    else if (result.length > 3)
        obs= html + result[3].replace("\\","")+ " \n";
    else if (result.length > 4)
        obs= html + result[5].replace("\\","")+ " \n";
    return obs.replaceAll("'e9","é");

}
}
