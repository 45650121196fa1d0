/*
 * Converts between JSON text and the app's domain objects, maps and lists, and also holds one
 * hand-written parser for a question payload. Nearly every static helper follows the same steps.
 * It fetches the one shared ObjectMapper through getMapperInstance(false), then calls
 * writeValueAsString or readValue with a TypeReference that fixes the target type. Any failure is
 * rethrown as a plain Exception carrying only the original message. The overloads that take
 * createNew can use a fresh mapper instead. jsonToQuestions is an instance method that uses
 * org.json rather than Jackson and copies batch-wide summary fields into every parsed question.
 */
package com.ixdano.wkw.utils.util;

import com.ixdano.wkw.domain.ApplicationTemplateTest;
import com.ixdano.wkw.domain.ReviewWords;
import com.ixdano.wkw.domain.WordsCard;
import com.ixdano.wkw.domain.exam.Exam;
import com.ixdano.wkw.domain.exam.Exams;
import com.ixdano.wkw.domain.examsite.ExamSite;
import com.ixdano.wkw.domain.learnwords.LearnWords;
import com.ixdano.wkw.domain.learnwords.Questions;
import com.ixdano.wkw.domain.localreturn.LocalReturn;
import com.ixdano.wkw.domain.school.School;
import com.ixdano.wkw.domain.submitexamtest.SubmitExam;
import com.ixdano.wkw.domain.words.WordsTemplate;
import com.ixdano.wkw.domain.words.WordsTemplateTest;
import com.ixdano.wkw.domain.wordslist.WordsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

/**
* Jackson Json处理工具类
*/
public final class JacksonJsonUtil {
    /**
     * One mapper is shared by every helper that passes false. Any configuration made on the
     * instance returned by getMapperInstance(false) therefore applies to all conversions in this
     * class.
     */
    private static final ObjectMapper globalMapper = new ObjectMapper();
    private String word;
    private int temp = 0;

    /**
     * 返回ObjectMapper实例
     * @param createNew 方式：true 新实例 false 存在的实例（重用）
     * @return
     */
    public static ObjectMapper getMapperInstance(boolean createNew) {
        // true builds a new ObjectMapper with Jackson's default settings on every call. false
        // hands out the shared instance, so a caller that wants to reconfigure a mapper without
        // affecting the other helpers should ask for a new one.
        return createNew ? new ObjectMapper() : globalMapper;
    }

    /**
     * 生成Json格式
     * @param obj 对象
     * @return
     * @throws Exception
     */
    public static String beanToJson(Object obj) throws Exception {
        // Jackson serializes the bean through its getters and public fields. Errors from
        // writeValueAsString are caught below, so callers only ever see a checked Exception.
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String json = objectMapper.writeValueAsString(obj);
            return json;
        } catch (Exception e) {
            // Only the message is passed on. The original exception is not attached as the cause,
            // so a stack trace points here rather than into Jackson. Every helper in this class
            // rethrows the same way.
            throw new Exception(e.getMessage());
        }
    }



    /**
     * 将map转化为json
     * @param map
     * @return
     * @throws Exception
     */
    public static String mapToJson(Map map) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String json = objectMapper.writeValueAsString(map);
            return json;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * json转HashMap
     * @param json json数据
     * @return
     * @throws Exception
     */
    public static HashMap jsonToHashMap(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // The anonymous TypeReference subclass keeps the target type at runtime. With a raw
            // HashMap, nested JSON objects come back as maps, arrays as ArrayList and numbers as
            // Jackson's natural types. For example, {"a":1,"b":[2]} gives a=Integer 1 and
            // b=ArrayList [2].
            HashMap map = objectMapper.readValue(json, new TypeReference<HashMap>() {
            });

            return map;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * json转map
     * @param json
     * @return
     * @throws Exception
     */
    public static Map<String, String> jsonToMap(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // Every value is bound as a String, so {"n":5} yields "5". A value that is itself a
            // JSON object or array makes readValue throw, which surfaces as the rethrown
            // Exception.
            Map<String, String> map = objectMapper.readValue(json, new TypeReference<Map<String, String>>() {
            });
            return map;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * list转json
     * @param list
     * @return
     * @throws Exception
     */
    public static String listToJson(List<Map<String, WordsCard>> list) throws Exception {
        // Output is a JSON array with one object per map, each key mapped to a serialized
        // WordsCard. jsonToList reads this same shape back.
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(list);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * @methodsName: applicationToJson
     * @description: 将ApplicationTemplateTest转换为json
     */
    public static String applicationToJson(ApplicationTemplateTest applicationTemplate) throws Exception{
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(applicationTemplate);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * @methodsName: jsonToApplication
     * @description: 将json转换为ApplicationTemplateTest
     */
    public static ApplicationTemplateTest jsonToApplication(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // A TypeReference for a non-generic class acts the same as passing the class. With the
            // mapper left at Jackson's defaults, a JSON property that has no matching field or
            // setter makes readValue fail. The same holds for every jsonToX method here.
            ApplicationTemplateTest applicationTemplate = objectMapper.readValue(json, new TypeReference<ApplicationTemplateTest>() {
            });
            return applicationTemplate;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Reads one Exams object from a top-level JSON object. jsonToExamsList is the variant for a
     * top-level array.
     */
    public static Exams jsonToExams(String json) throws Exception{
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            Exams exams = objectMapper.readValue(json, new TypeReference<Exams>() {
            });
            return exams;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * @methodsName: examsToList
     * @description: 将Exams转换为json
     */
    public static String examsToList(Exams exams) throws Exception{
        // Returns the JSON text of one Exams object. It is the inverse of jsonToExams.
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(exams);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    public static List<Exams> jsonToExamsList(String json) throws Exception{
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // Because the element type is kept through the TypeReference, each array entry is
            // bound to Exams rather than left as a map.
            List<Exams> examsList = objectMapper.readValue(json, new TypeReference<List<Exams>>() {
            });
            return examsList;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

    }


    /**
     * @methodsName: submitExamToJson
     * @description: 将SubmitExam转换为json
     */
    public static String submitExamToJson(SubmitExam submitExam) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(submitExam);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Inverse of submitExamToJson. Text produced by that method reads back into an equivalent
     * SubmitExam.
     */
    public static SubmitExam jsonToSubmitExam(String json) throws Exception{
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            SubmitExam submitExam= objectMapper.readValue(json, new TypeReference<SubmitExam>() {
            });
            return submitExam;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * @methodsName: WordsTemplateToJson
     * @description: 将WordsTemplateTest转换为json
     */
    public static String WordsTemplateToJson(WordsTemplateTest wordsTemplateTest) throws Exception{
        // Serializes a WordsTemplateTest. jsonToWordsTemplate reads the result back.
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(wordsTemplateTest);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

    }

    /**
     * @methodsName: jsonToWordsTemplate
     * @description: 将json转换为WordsTemplateTest
     */
    public static WordsTemplateTest jsonToWordsTemplate(String json) throws Exception{
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            WordsTemplateTest wordsTemplateTest = objectMapper.readValue(json, new TypeReference<WordsTemplateTest>() {
            });
            return wordsTemplateTest;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * @methodsName: WordsListToJson
     * @description: 将WordsList转换为json
     */
    public static String WordsListToJson(WordsList wordsList) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(wordsList);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Inverse of WordsListToJson, binding a top-level JSON object to WordsList.
     */
    public static WordsList jsonToWordsList(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            WordsList wordsList = objectMapper.readValue(json, new TypeReference<WordsList>() {
            });
            return wordsList;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * 将exam转换为json
     * @param exam
     * @return
     */
    public static String examToJson(Exam exam) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(exam);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 将json转换为exam
     * @param json
     * @return
     */
    public static Exam jsonToExam(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            Exam exam = objectMapper.readValue(json, new TypeReference<Exam>() {
            });
            return exam;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Serializes a LocalReturn. jsonToLocalReturn is its inverse.
     */
    public static String localReturnToJson(LocalReturn localReturn) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(localReturn);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public static LocalReturn jsonToLocalReturn(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            LocalReturn localReturn = objectMapper.readValue(json, new TypeReference<LocalReturn>() {
            });
            return localReturn;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Writes the list as a JSON array. jsonToLearnWords reads it back in the same order.
     */
    public static String learnWordsToJson(List<LearnWords> learnWords) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(learnWords);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * This is a separate method from mapToJson, since the names differ in case. It is typed for
     * WordsTemplate values and pairs with jsonToTemplateMap.
     */
    public static String MapToJson(Map<String, WordsTemplate> map) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(map);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    public static Map<String, WordsTemplate> jsonToTemplateMap(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // Each top-level key becomes a map key, and its value is bound to a WordsTemplate.
            Map<String, WordsTemplate> wordsTemplateMap = objectMapper.readValue(json, new TypeReference<Map<String, WordsTemplate>>() {
            });
            return wordsTemplateMap;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Expects a top-level JSON array. Under Jackson's defaults, a single object in place of the
     * array makes readValue fail.
     */
    public static List<LearnWords> jsonToLearnWords(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            List<LearnWords> learnWords = objectMapper.readValue(json, new TypeReference<List<LearnWords>>() {
            });
            return learnWords;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public static String examSiteToJson(ExamSite examSite) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(examSite);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Inverse of examSiteToJson. Both go through the shared mapper.
     */
    public static ExamSite jsonToExamSite(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            ExamSite examSite = objectMapper.readValue(json, new TypeReference<ExamSite>() {

            });
            return examSite;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * @methodsName: schoolToJson
     * @description: 将School对象转换为json
     */
    public static String schoolToJson(School school) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            String jsonStr = objectMapper.writeValueAsString(school);
            return jsonStr;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * @methodsName: jsonToSchool
     * @description: 将json转换为School对象
     */
    public static School jsonToSchool(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            School school = objectMapper.readValue(json, new TypeReference<School>() {
            });
            return school;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 生成Json格式
     * @param obj 对象
     * @param createNew 方式：true 新实例 false 存在的实例（重用）
     * @return
     * @throws Exception
     */
    public static String beanToJson(Object obj, Boolean createNew) throws Exception{
        // createNew is unboxed when it is passed on, so a null Boolean throws
        // NullPointerException. That exception falls inside the try and is rethrown like any other
        // failure.
        try {
            ObjectMapper objectMapper = getMapperInstance(createNew);
            String json = objectMapper.writeValueAsString(obj);
            return json;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    /**
     * 创建javabean
     * @param json json数据
     * @param cls 对象类
     * @return
     * @throws Exception
     */
    public static Object jsonToBean(String json, Class<?> cls) throws Exception{
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // A raw Class cannot carry generics, so with List.class, for example, the elements
            // come back as maps rather than beans. The caller must cast the returned Object.
            Object vo = objectMapper.readValue(json, cls);
            return vo;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * json转list
     *
     * @param json
     * @return
     * @throws Exception
     */
    public static List<Map<String, WordsCard>> jsonToList(String json) throws
            Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // Expects an array of objects whose values are WordsCard objects, the shape that
            // listToJson writes.
            List<Map<String, WordsCard>> list = objectMapper.readValue(json, new TypeReference<List<Map<String, WordsCard>>>() {

            });
            return list;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public static List<ReviewWords> jsonToReviewWords(String json) throws Exception {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // Each array entry is bound to ReviewWords, and a missing or non-array top level makes
            // readValue fail.
            List<ReviewWords> list = objectMapper.readValue(json, new TypeReference<List<ReviewWords>>() {

            });
            return list;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * 创建javabean
     * @param json json数据
     * @param cls 对象类
     * @param createNew 方式：true 新实例 false 存在的实例（重用）
     * @return
     * @throws Exception
     */
    public static Object jsonToBean(String json, Class<?> cls, Boolean createNew) throws Exception{
        try {
            ObjectMapper objectMapper = getMapperInstance(createNew);
            // Same as the two-argument jsonToBean, except the caller chooses the mapper. A null
            // createNew fails during unboxing inside the try.
            Object vo = objectMapper.readValue(json, cls);
            return vo;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public List<Questions> jsonToQuestions(String json) throws Exception {
        List<Questions> questionsList = new ArrayList<>();
        // Malformed text throws JSONException. getJSONArray, getInt and getDouble also throw when
        // a key is missing or cannot be converted, so the questions array and all seven summary
        // fields are required.
        JSONObject jsonObject = new JSONObject(json);
        // The two probabilities are scaled to percent and truncated toward zero before being
        // widened to float. For example, 0.876 becomes 87.6, then 87, then 87.0f.
        JSONArray jsonQuestions = jsonObject.getJSONArray("questions");
        //total_one 总共需要测试学习的单词的个数
        int total_one = jsonObject.getInt("total_one");
        //learned_one 已经学习的个数
        int learned_one = jsonObject.getInt("learned_one");
        //probability_next 下个词学习正确的概率（百分比，取整）
        float probability_next = (int) (jsonObject.getDouble("probability_next") * 100);
        //result 是否该结束学习的判定
        int result = jsonObject.getInt("result");
        //total_cnt 总共学习的个数
        int total_cnt = jsonObject.getInt("total_cnt");
        //learned_cnt 已经学习过的个数
        int learned_cnt = jsonObject.getInt("learned_cnt");
        //probability 正确率（百分比，取整）
        float probability = (int) (jsonObject.getDouble("probability") * 100);
        // Every Questions object receives the same batch-wide summary values. An empty questions
        // array yields an empty list, so the summary values are not returned at all.
        for (int i = 0; i < jsonQuestions.length(); i++) {
            Questions questions = new Questions();
            // The cast requires each array entry to be a JSON object. A string or number entry
            // throws ClassCastException.
            JSONObject object = (JSONObject) jsonQuestions.get(i);
            // id and answer go through toString and then parseInt, so both 3 and "3" are accepted.
            // A decimal such as 3.0, or a JSON null, throws NumberFormatException.
            questions.setId(Integer.parseInt(object.get("id").toString()));
            questions.setAnswer(Integer.parseInt(object.get("answer").toString()));
            // The choices and the word are read with toString, so a JSON null becomes the text
            // "null" rather than a Java null.
            questions.setChoice1(object.get("choice1").toString());
            questions.setChoice2(object.get("choice2").toString());
            questions.setChoice3(object.get("choice3").toString());
            questions.setChoice4(object.get("choice4").toString());
            questions.setWord(object.get("word").toString());
            questions.setTotal_one(total_one);
            questions.setLearned_one(learned_one);
            questions.setProbability_next(probability_next);
            questions.setResult(result);
            questions.setTotal_cnt(total_cnt);
            questions.setLearned_cnt(learned_cnt);
            questions.setProbability(probability);
            questionsList.add(questions);
        }
        return questionsList;
    }


}
