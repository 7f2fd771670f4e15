package app.textfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chat word filter as MainActivity loads it from the dirty-word list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WordFilterTest {

    @Test
    public void masksEveryListedWordWithStars() {
        WordFilter filter = WordFilter.getInstance();
        filter.setWords(new String[]{"bad", "badword", "ugly"});

        assertEquals("a ******* and ****",
                filter.mask("a badword and ugly", WordFilter.MIN_HITS, "*"));
        // the exact mode stops at the shorter word
        assertEquals("***word", filter.mask("badword", WordFilter.MODE_EXACT, "*"));
        assertTrue(filter.containsWord("so ugly", WordFilter.MIN_HITS));
        assertFalse(filter.containsWord("fine", WordFilter.MIN_HITS));

        // an empty list, as MainActivity sets when the download fails, masks nothing
        filter.setWords(new String[]{});
        assertEquals("badword", filter.mask("badword", WordFilter.MIN_HITS, "*"));
    }
}
