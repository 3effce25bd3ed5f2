/*
 * Checks MetadataXMLParser.getDataFromXML on its two wrappers, reading the returned map by
 * SONG_TITLE and GENRE. The first test puts the value right after the opening tag with no newline
 * and checks that the one-argument form and the form with a second argument of 1 give the same
 * title. The second puts apostrophes inside quoted and unquoted values.
 */
package in.live.radiofm.media.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stream metadata wrapped in SHOUTCastMetadata or ContextMetadata tags gives the song title and genre. */
@RunWith(RobolectricTestRunner.class)
public class MetadataXMLParserTest {

    @Test
    public void textRightAfterTheOpeningTagKeepsItsFirstCharacter() {
        String sc = "<SHOUTCastMetadata>StreamTitle='Morning Raga';</SHOUTCastMetadata>";
        assertEquals("Morning Raga", MetadataXMLParser.getDataFromXML(sc).get(MetadataXMLParser.SONG_TITLE));
        assertEquals("Morning Raga", MetadataXMLParser.getDataFromXML(sc, 1).get(MetadataXMLParser.SONG_TITLE));
        String context = "<ContextMetadata>title = Morning Raga\nartist = The Band</ContextMetadata>";
        // ContextMetadata title and artist come back joined with " - " as one song title.
        assertEquals("Morning Raga - The Band", MetadataXMLParser.getDataFromXML(context).get(MetadataXMLParser.SONG_TITLE));
        assertEquals("Morning Raga - The Band", MetadataXMLParser.getDataFromXML(context, 1).get(MetadataXMLParser.SONG_TITLE));
    }

    @Test
    public void anApostropheInsideAValueKeepsTheWholeValue() {
        // The title is quoted with single quotes yet holds an apostrophe, and the genre after
        // "icy-genre: " holds two, so no value may be cut at an inner apostrophe.
        String sc = "<SHOUTCastMetadata>\nStreamTitle='Don't Stop Me Now';icy-genre: Rock 'n' Roll\n</SHOUTCastMetadata>";
        assertEquals("Don't Stop Me Now", MetadataXMLParser.getDataFromXML(sc).get(MetadataXMLParser.SONG_TITLE));
        assertEquals("Rock 'n' Roll", MetadataXMLParser.getDataFromXML(sc).get(MetadataXMLParser.GENRE));
        String context = "<ContextMetadata>\ntitle = Don't Stop Me Now\n</ContextMetadata>";
        assertEquals("Don't Stop Me Now", MetadataXMLParser.getDataFromXML(context).get(MetadataXMLParser.SONG_TITLE));
    }
}
