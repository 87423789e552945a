/*
 * Holds the home screen's list of sections and finds the Groups or People section by exact header
 * match, returning null when no header matches.
 */
package com.zalvidor.wave512.thinclient.model;

import java.util.ArrayList;

public class WSDKHomeModel {

    private String SECTION_GROUPS = "Groups";
    private String SECTION_PEOPLE = "People";

    private ArrayList<WSDKSectionModel> sections;

    public ArrayList<WSDKSectionModel> getSections() {
        return sections;
    }

    public void setSections(ArrayList<WSDKSectionModel> pSections) {
        sections = pSections;
    }

    /**
     * setSections must be called first, because the loop reads the list directly; the first
     * section with a matching header wins, and a null header stops the search with an exception.
     */
    public WSDKSectionModel getGroups() {

        WSDKSectionModel returnModel = null;

        for (WSDKSectionModel theSection : sections) {
            if (theSection.getHeader().equals(SECTION_GROUPS)) {
                returnModel = theSection;
                break;
            }
        }

        return returnModel;
    }

    public WSDKSectionModel getPeople() {

        WSDKSectionModel returnModel = null;

        for (WSDKSectionModel theSection : sections) {
            if (theSection.getHeader().equals(SECTION_PEOPLE)) {
                returnModel = theSection;
                break;
            }
        }

        return returnModel;
    }

}
