/*
 * Checks ParserUtils on answers that carry no usable data. A null auth answer maps to
 * NETWORK_ERROR, while an unknown ws_code or a non-SOAP body maps to UNKNOWN_ERROR. The story
 * parsers return an empty list for empty, null or incomplete JSON.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.utils.ParserUtils;

import org.junit.Test;

import java.util.List;

/** The readings that login and the story lists rest on. */
public class ParserUtilsTest extends AppTest {

    @Test
    public void authAnswersWithoutAKnownStatus() {
        assertEquals(GlobalConstants.NETWORK_ERROR, ParserUtils.getAuthorizeCode(null).getNum());
        assertEquals(GlobalConstants.UNKNOWN_ERROR, ParserUtils.getAuthorizeCode("<a:ws_code>LOCKED</a:ws_code>").getNum());
        assertEquals(GlobalConstants.UNKNOWN_ERROR, ParserUtils.getAuthorizeCode("<html>busy</html>").getNum());
    }

    @Test
    public void storiesFromEmptyOrBrokenAnswers() {
        assertTrue(ParserUtils.getListFromJson("{}", 0).isEmpty());
        assertTrue(ParserUtils.getListFromJson(null, 0).isEmpty());
        // A story holding only a storyID yields an empty list, so the other story fields are
        // needed too.
        assertTrue(ParserUtils.getListForStoriesJson("{\"count\":1,\"stories\":[{\"storyID\":\"1\"}]}", 0).isEmpty());
        List<StoryModel> hits = ParserUtils.getListForStoriesJson("{\"count\":9,\"stories\":[{\"storyID\":\"1\",\"title\":\"t\","
                + "\"pubDate\":\"d\",\"content\":\"c\",\"topicID\":\"5\"}]}", 4);
        // count comes from the top-level count, 9, not from the one-item array. positionNo echoes
        // the argument 4. With no searchKeyWords in the JSON the list is empty rather than null.
        assertEquals(9, hits.get(0).count);
        assertEquals(4, hits.get(0).positionNo);
        assertTrue(hits.get(0).searchKeyWords.isEmpty());
    }
}
