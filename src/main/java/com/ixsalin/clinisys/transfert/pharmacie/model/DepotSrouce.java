/*
 * Small holder for a depot code and its second designation, built either empty or from both
 * values, and read and changed through getters and setters.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class DepotSrouce {

    private String code = "";
    private String designationSec = "";

    public DepotSrouce() {
    }

    public  DepotSrouce(String code, String designatioSec){
        this.code = code;
        this.designationSec = designatioSec;
    }

    @Override
    public String toString() {
        // The label printed for designationSec is 'designation', so logged output names this field
        // differently from its getter.
        return "DepotSrouce{" +
                "code='" + code + '\'' +
                ", designation='" + designationSec + '\'' +
                '}';
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesignationSec() {
        return designationSec;
    }

    public void setDesignationSec(String designationSec) {
        this.designationSec = designationSec;
    }
}
