/*
 * Reads an exam type's dictionary template into DictionaryEO, DictionaryIntervalEO and WordEO
 * objects, either whole or only for chosen word names. Every public path goes through
 * createJsonReader, which returns null when no Source exists for examType.templateId. That null is
 * handed back to the caller as the result. Intervals are read in file order, and each word takes
 * the level of the interval it was found in.
 */
package com.ixdano.wkw.template;

import android.content.Context;

import com.ixdano.wkw.enums.ExamType;
import com.ixdano.wkw.utils.function.Function;
import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DictionaryMO {

    /**
     * Builds one DictionaryIntervalEO per entry of "intervals". The dictionary id comes from the
     * JSON "id" field, not from the examType argument.
     */
    public static DictionaryEO getDictionaryByType(Context context, ExamType examType) {
        DictionaryEO dict;
        JsonStreamReader jroot = createJsonReader(context, examType);
        if (jroot == null) {
            dict = null;
        } else {
            dict = new DictionaryEO(ExamType.of(jroot.readInt("id")));

            for (JsonStreamReader jitem : jroot.streamElement("intervals")) {
                dict.intervals.add(loadInterval(jitem));
            }
        }
        return dict;
    }

    public static Map<String, WordEO> getWordsByNames(
            Context context, ExamType examType, Collection<String> names) {
        Map<String, WordEO> loadedWords;

        // An empty name collection returns an empty map without opening the source, so this path
        // never returns null, even when no source exists.
        if (names.size() == 0) {
            loadedWords = new HashMap<>();
        } else {
            JsonStreamReader jroot = createJsonReader(context, examType);
            if (jroot == null) {
                loadedWords = null;
            } else {
                loadedWords = new HashMap<>();

                // Looks up each name in every interval's "words" element and skips names already
                // found, so the first interval containing a name wins. Names never found are
                // simply absent. The early stop compares map size with names.size(), so duplicate
                // names block it: for ["a", "a"] the map reaches size 1, never 2, and every
                // interval is read.
                for (JsonStreamReader jinterval : jroot.streamElement("intervals")) {
                    int level = jinterval.readInt("level");
                    JsonStreamReader jwords = jinterval.readElement("words");

                    for (String name : names) {
                        if (!loadedWords.containsKey(name)) {
                            JsonStreamReader jword = jwords.tryReadElement(name);
                            if (jword != null) {
                                WordEO word = loadWord(level, jword);
                                loadedWords.put(name, word);
                            }
                        }
                    }

                    // 所有单词都已找到，无需继续遍历后续区间
                    if (loadedWords.size() == names.size())
                        break;
                }
            }
        }

        return loadedWords;
    }

    /**
     * Converts each object to a name with nameMapper, keeping order and duplicates, then delegates
     * to the collection overload.
     */
    public static <T> Map<String, WordEO> getWordsByNames(
            Context context, ExamType examType, Collection<T> objects, Function<T, String> nameMapper) {
        List<String> names = new ArrayList<>(objects.size());
        for (T object : objects) {
            names.add(nameMapper.apply(object));
        }

        return getWordsByNames(context, examType, names);
    }

    /**
     * The same templateId selects both the Source and the data inside it. Only a missing Source
     * yields null here.
     */
    private static JsonStreamReader createJsonReader(Context context, ExamType examType) {
        Source item = Source.loadByName(context, examType.templateId);
        if (item == null)
            return null;

        Source.SourceData source = item.getByType(examType.templateId);
        return JsonStreamReader.create(source.getJsonData());
    }

    /**
     * Reads level, from and to, then every word of the interval, passing the interval's level down
     * to each word.
     */
    private static DictionaryIntervalEO loadInterval(JsonStreamReader jroot) {
        DictionaryIntervalEO interval = new DictionaryIntervalEO(
                jroot.readInt("level"), jroot.readInt("from"), jroot.readInt("to"));

        for (JsonStreamReader jword : jroot.streamElement("words")) {
            interval.words.add(loadWord(interval.level, jword));
        }

        return interval;
    }

    /**
     * Meanings are read as prop and mean pairs in file order; 3 is only the list's starting
     * capacity. The level argument, not a JSON field, sets the word's level.
     */
    private static WordEO loadWord(int level, JsonStreamReader jroot) {
        List<WordMeaning> meanings;

        meanings = new ArrayList<>(3);
        for (JsonStreamReader jmeaning : jroot.streamElement("meanings")) {
            meanings.add(new WordMeaning(jmeaning.readString("prop"), jmeaning.readString("mean")));
        }

        return new WordEO(
                level, jroot.readString("name"), jroot.readInt("degree"), jroot.readFloat("times"),
                jroot.readInt("from"), jroot.readInt("to"), jroot.readString("symbol"),
                meanings, jroot.readString("tags"), jroot.readFloat("ya"));
    }
}
