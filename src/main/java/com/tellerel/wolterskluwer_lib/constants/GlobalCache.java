package com.tellerel.wolterskluwer_lib.constants;

import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;

import java.util.List;

/**
 * Stories kept in memory between screens.
 */
public class GlobalCache {

    /**
     * The last stories loaded for the popular topics: slot 0 holds 3001, 1 holds 3002 and 2 holds
     * 3003. A slot stays null until its topic is loaded.
     */
    @SuppressWarnings("unchecked")
    public static List<StoryModel>[] PopularPool = new List[GlobalConstants.POPULAR_MAX_TOPIC
            - GlobalConstants.POPULAR_MIN_TOPIC + 1];
}
