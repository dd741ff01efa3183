package com.tellerel.wolterskluwer_lib.modelclass;

/**
 * One topic of the content server's hierarchy.
 */
public class ContentHierarchy {

    public String topicName;
    public String userFriendlyName;
    public String topicID;
    public String topicType;
    /**
     * Whether the topic is shown on the home list before the user changes the settings.
     */
    public boolean frontPageDefault;
}
