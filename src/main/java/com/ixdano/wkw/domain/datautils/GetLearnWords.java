/*
 * Turns question JSON or review-word lists into per-word view cards. getLearnWords parses JSON
 * into Questions through JacksonJsonUtil, then getTemplate fetches dictionary entries for all
 * words in one DictionaryMO lookup and fills a WordsCard for each word it finds.
 * getWordsFromTemplate does the same for ReviewWords and adds red and a known label derived from
 * wcnt. getGreen, getOrange and getRed bucket raw counts into levels 1 to 3. Each card is wrapped
 * in its own single-entry map.
 */
package com.ixdano.wkw.domain.datautils;

import android.content.Context;

import com.ixdano.wkw.domain.ReviewWords;
import com.ixdano.wkw.domain.WordsCard;
import com.ixdano.wkw.domain.learnwords.Questions;
import com.ixdano.wkw.enums.ExamType;
import com.ixdano.wkw.template.DictionaryMO;
import com.ixdano.wkw.template.WordEO;
import com.ixdano.wkw.template.WordMeaning;
import com.ixdano.wkw.utils.function.Function;
import com.ixdano.wkw.utils.util.JacksonJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLearnWords {
	private int temp;

	public GetLearnWords() {
		temp = 0;
	}

	/**
	 * 学习状态获取单词数据，调用所有的方法获取解析后的数据
	 * 
	 * @param jsonStr
	 *            头文件
	 * @param key
	 *            键值
	 * @param id
	 *            考试类型
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, WordsCard>> getLearnWords(String jsonStr, String key, int id, Context context)
			throws Exception {
		// Parsing must finish first because getTemplate needs the whole list for its batched
		// lookup. Nothing here catches a parse exception, so it reaches the caller.
		List<Questions> questionsList = this.getLearnWord(jsonStr);
		List<Map<String, WordsCard>> list = this.getTemplate(key, id, questionsList, context);

		return list;
	}

	/**
	 * 学习状态获取单词，解析data为Questions
	 * 
	 * @param jsonStr
	 *            头文件
	 * @return
	 * @throws Exception
	 */
	public List<Questions> getLearnWord(String jsonStr) throws Exception {
		JacksonJsonUtil jacksonJsonUtil = new JacksonJsonUtil();
		return jacksonJsonUtil.jsonToQuestions(jsonStr);
	}

	/**
	 * 学习状态根据模板，不同键取不同的值。
	 * 
	 * @param key
	 *            键值
	 * @param id
	 *            考试类型
	 * @param questionsList
	 *            未处理的questions
	 * @param context
	 * @return 学习状态下经处理后可用数据，WordsCard视图处理对象。
	 */
	public List<Map<String, WordsCard>> getTemplate(String key, int id, List<Questions> questionsList,
			Context context) {
		// One batched lookup: the Function keys entries by each question's word, and the loop
		// below reads them back by that same word.
		Map<String, WordEO> wordsMap = DictionaryMO.getWordsByNames(context, ExamType.of(id), questionsList,
				new Function<Questions, String>() {
					@Override
					public String apply(Questions questions) {
						return questions.getWord();
					}
				});

		List<Map<String, WordsCard>> lists = new ArrayList<>();
		int questionsIndex = 0;
		for (Questions questions : questionsList) {
			WordEO word = wordsMap.get(questions.getWord());
			// A question whose word has no dictionary entry produces no card, so the result can be
			// shorter than questionsList.
			if (word == null) {
				continue;
			}
			WordsCard wordsCard = new WordsCard();

			wordsCard.setFlag(this.getListString(word.tags));
			wordsCard.setWord(word.name);
			wordsCard.setSymbol("[" + word.symbol + "]");
			// times is cast to int before bucketing; for example, with id 3, times 12 falls in
			// 5..19 and gives green 2.
			wordsCard.setGreen(this.getGreen((int) word.times, id));
			wordsCard.setOrange(this.getOrange(word.degree, id));
			wordsCard.setAnswer(questions.getAnswer());

			wordsCard.setChoice1(this.getChoiceString(questions.getChoice1()));
			wordsCard.setChoice2(this.getChoiceString(questions.getChoice2()));
			wordsCard.setChoice3(this.getChoiceString(questions.getChoice3()));
			wordsCard.setChoice4(this.getChoiceString(questions.getChoice4()));
			wordsCard.setTotal_one(questions.getTotal_one());
			wordsCard.setLearned_one(questions.getLearned_one());
			wordsCard.setProbability_next(questions.getProbability_next());

			wordsCard.setResult(questions.getResult());

			wordsCard.setTotal_cnt(questions.getTotal_cnt());
			wordsCard.setYa(word.ya);
			wordsCard.setLearned_cnt(questions.getLearned_cnt());
			wordsCard.setProbability(questions.getProbability());
			// means is overwritten on each pass, so it ends as property+meaning of the final
			// entry, with no separator between them, or null when meanings is empty.
			String means = null;
			for (WordMeaning meaning : word.meanings) {
				means = meaning.property + meaning.meaning;
			}
			wordsCard.setMeans(means);

			Map<String, WordsCard> map = new HashMap<String, WordsCard>();
			// Keys run wordsCard0, wordsCard1 and so on. The index advances only when a card is
			// built, so skipped questions leave no gap in the numbering.
			map.put("wordsCard" + (questionsIndex++), wordsCard);
			lists.add(map);
		}
		return lists;
	}

	/**
	 * 学习状态的flag，将此单词是否在过去的考试中考过，进行分类
	 * 
	 * @param flag
	 *            数据库此词flag属性值
	 * @return 
	 */
	public List<String> getListString(String flag) {
		List<String> stringList = new ArrayList<String>();
		// A null flag yields an empty list; otherwise each character becomes its own string, so
		// "AB" gives ["A", "B"].
		if (flag != null) {
			char[] flags = flag.toCharArray();
			for (int i = 0; i < flags.length; i++) {
				stringList.add(String.valueOf(flags[i]));
			}
		}
		return stringList;
	}

	/**
	 * 学习状态，选项去除“；”后面的部分
	 * 
	 * @param str
	 *            单词选项，包含
	 * @return
	 */
	public String getChoiceString(String str) {
		// Splits on the full-width semicolon, not ASCII ';', and keeps the first part. Text
		// without one comes back whole, and "a；b" gives "a".
		String[] strs = str.split("；");
		return strs[0];
	}

	/**
	 * 由wcnt获取red 学习状态暂未用
	 * 
	 * @param red
	 * @return
	 */
	public int getRed(int red) {
		int times;

		// wcnt of 3 or less gives 1, 4 to 6 gives 2, and above 6 gives 3; for example, wcnt 5
		// gives 2.
		if (red <= 3) {
			times = 1;
		} else if (red >= 4 && red <= 6) {
			times = 2;
		} else {
			times = 3;
		}

		return times;
	}

	/**
	 * 由times获取green
	 * 
	 * @param green
	 *            数据库中的值
	 * @param type
	 *            考试类型
	 * @return
	 */
	public int getGreen(int green, int type) {

		int times = 1;

		// Each exam type has its own thresholds, and a type not listed keeps the default 1. For
		// example, type 2 with green 30 lies in 11..50 and gives 2.
		if (type == 3) {
			if (green <= 4) {
				times = 1;
			} else if (green >= 5 && green <= 19) {
				times = 2;
			} else if (green >= 20) {
				times = 3;
			}
		} else if (type == 4) {
			if (green <= 1) {
				times = 1;
			} else if (green >= 2 && green <= 5) {
				times = 2;
			} else if (green >= 6) {
				times = 3;
			}
		} else if (type == 1) {
			if (green <= 5) {
				times = 1;
			} else if (green >= 6 && green <= 19) {
				times = 2;
			} else if (green >= 20) {
				times = 3;
			}
		} else if (type == 2) {
			if (green <= 10) {
				times = 1;
			} else if (green >= 11 && green <= 50) {
				times = 2;
			} else if (green >= 51) {
				times = 3;
			}
		} else if (type == 7 || type == 6 || type == 5 || type == 8 || type == 9) {
			if (green <= 10000) {
				times = 1;
			} else if (green >= 10001 && green <= 20000) {
				times = 2;
			} else if (green >= 20001) {
				times = 3;
			}
		}

		return times;
	}

	/**
	 * 由degree获取orange
	 * 
	 * @param orange
	 * @param type
	 * @return
	 */
	public int getOrange(int orange, int type) {
		int times = 1;

		// For types 3 and 4, a value of 1, 2 or 3 passes through unchanged. In every branch, a
		// value that matches no range stays at the default 1; this includes anything below 1, and
		// 8 for type 1.
		if (type == 3 || type == 4) {
			switch (orange) {
			case 1:
				times = 1;
				break;
			case 2:
				times = 2;
				break;
			case 3:
				times = 3;
				break;
			}
		} else if (type == 1) {
			if (orange >= 1 && orange <= 2) {
				times = 1;
			}
			if (orange >= 3 && orange <= 5) {
				times = 2;
			}
			if (orange >= 6 && orange <= 7) {
				times = 3;
			}
		} else if (type == 2) {
			if (orange >= 1 && orange <= 2) {
				times = 1;
			}
			if (orange >= 3 && orange <= 4) {
				times = 2;
			}
			if (orange >= 5) {
				times = 3;
			}
		} else if (type == 7) {
			if (orange >= 1 && orange <= 3) {
				times = 1;
			}
			if (orange >= 4 && orange <= 5) {
				times = 2;
			}
			if (orange >= 6) {
				times = 3;
			}
		} else if (type == 6) {
			if (orange >= 1 && orange <= 2) {
				times = 1;
			}
			if (orange >= 3 && orange <= 4) {
				times = 2;
			}
			if (orange >= 5) {
				times = 3;
			}
		} else if (type == 5) {
			if (orange >= 1 && orange <= 3) {
				times = 1;
			}
			if (orange >= 4 && orange <= 5) {
				times = 2;
			}
			if (orange >= 6) {
				times = 3;
			}
		} else if (type == 8 || type == 9) {
			// For types 8 and 9, only degree 1 gives 1, degrees 2 and 3 give 2, and 4 or more
			// gives 3.
			if (orange >= 1 && orange <= 1) {
				times = 1;
			}
			if (orange >= 2 && orange <= 3) {
				times = 2;
			}
			if (orange >= 4) {
				times = 3;
			}
		}
		return times;
	}

	// ==================复习专用方法======================//
	public List<Map<String, WordsCard>> getWordsFromTemplate(String key, int type, List<ReviewWords> reviewWordsList,
			Context context) {
		// Same batched lookup as in getTemplate, keyed by each ReviewWords name instead of a
		// question word.
		Map<String, WordEO> wordsMap = DictionaryMO.getWordsByNames(context, ExamType.of(type), reviewWordsList,
				new Function<ReviewWords, String>() {
					@Override
					public String apply(ReviewWords reviewWords) {
						return reviewWords.getName();
					}
				});

		List<Map<String, WordsCard>> mapList = new ArrayList<>();
		int reviewIndex = 0;
		for (ReviewWords reviewWords : reviewWordsList) {
			WordEO word = wordsMap.get(reviewWords.getName());

			if (word == null) {
				continue;
			}

			WordsCard wordsCard = new WordsCard();
			wordsCard.setWord(word.name);
			wordsCard.setOrange(this.getOrange(word.degree, type));
			wordsCard.setGreen(this.getGreen((int) word.times, type));
			// Review cards take red from wcnt and also store wcnt itself; unlike learning cards,
			// they set no choices, answer or counts.
			wordsCard.setRed(this.getRed(reviewWords.getWcnt()));
			wordsCard.setSymbol("[" + word.symbol + "]");
			wordsCard.setYa(word.ya);
			String means = null;
			for (WordMeaning meaning : word.meanings) {
				means = meaning.property + meaning.meaning;
			}
			wordsCard.setMeans(means);
			wordsCard.setFlag(this.getListString(word.tags));
			wordsCard.setWcnt(reviewWords.getWcnt());

			// Only a wcnt of exactly 0 gives "认识"; any other value, negatives included, gives
			// "不认识".
			if (reviewWords.getWcnt() == 0) {
				wordsCard.setKnow("认识");
			} else {
				wordsCard.setKnow("不认识");
			}
			Map<String, WordsCard> map = new HashMap<String, WordsCard>();
			map.put("wordsCard" + (reviewIndex++), wordsCard);
			mapList.add(map);
		}

		return mapList;
	}

}
