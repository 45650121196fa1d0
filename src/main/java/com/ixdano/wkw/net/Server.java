/*
 * Static client calls for a learning, book-tracking and group service. Each public method picks
 * one server endpoint, attaches its parameters to a Request, and sends it with a ResponseListener.
 * That listener's onSucc builds a result from the reply and hands it to the caller's
 * ResultListener. The result is either a model made by a createByJson-style factory, a small
 * result class declared here, or a JSONObject passed straight through. The static initializer
 * loads TOKEN_KEY into KeyStore. getToken then encrypts a random token with that key and registers
 * the plain token through Request.setEncryptToken, the only shared state touched here.
 */
package com.ixdano.wkw.net;

import android.content.Context;
import android.util.Log;

import com.ixdano.wkw.enums.AccountPlatform;
import com.ixdano.wkw.enums.AccountSource;
import com.ixdano.wkw.enums.ExamType;
import com.ixdano.wkw.enums.NewObjectType;
import com.ixdano.wkw.enums.TimelineType;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.model.AccountEO;
import com.ixdano.wkw.model.BookDetailBundleEO;
import com.ixdano.wkw.model.CountMarksThirdEO;
import com.ixdano.wkw.model.GroupDetailEO;
import com.ixdano.wkw.model.GroupMessageBundleEO;
import com.ixdano.wkw.model.GroupsBundleEO;
import com.ixdano.wkw.model.MembersBundleEO;
import com.ixdano.wkw.model.TargetsBundleEO;
import com.ixdano.wkw.model.TargetsEO;
import com.ixdano.wkw.model.TaskDetailEO;
import com.ixdano.wkw.model.TreeBooksBundleEO;
import com.ixdano.wkw.model.UserTargetsBundleEO;
import com.ixdano.wkw.template.Source;
import com.ixdano.wkw.utils.DateTimeUtil;
import com.ixdano.wkw.utils.StringUtil;
import com.ixdano.wkw.utils.json.JsonStreamReader;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.EncryptDecryptUtil;
import com.ixdano.wkw.web.KeyStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Has no instance state: every member is static, and each endpoint method is independent of the
 * others apart from the encrypt token that getToken stores on Request.
 */
public class Server {
	/**
	 * Log tag taken from the class name, used by the static initializer and by getTemplate.
	 */
	public static final String TAG = Server.class.getSimpleName();

	/**
	 * Outcome of the version check in getToken, mapped from the numeric "code" field of the token
	 * reply.
	 */
	public static enum VersionResult {
		OK, AllowUpgrade, MustUpgrade;
	}

	/**
	 * Filled only by getToken: versionResult comes from "code" and serverTime from the ISO 8601
	 * "now" string.
	 */
	public static class TokenResult {
		public VersionResult versionResult;
		public DateTime serverTime;
	}

	/**
	 * Templates returned by getTemplate, one SourceData per key of the reply object. The list
	 * starts empty, so a reply with no keys still delivers a usable empty list.
	 */
	public static class TemplateResult {
		public List<Source.SourceData> datas = new ArrayList<>();
	}

	/**
	 * Reply of requestMobileCode: the "code" string and the "expire" value read as an int.
	 */
	public static class MobileCodeResult {
		public String code;
		public int expireMinutes;
	}

	/**
	 * Public key text given to KeyStore in the static initializer. getToken encrypts its random
	 * token with whatever KeyStore.getPublicKey returns after that.
	 */
	private static final String TOKEN_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEK5QYIiENNKBtQjYco8mDkMTCWzOrtPPKKgOt8iEHnbPjhPZ0iL6H7MSwXHEMFKicpwQUrONvRb7SbGT5leS7CMk9js+zEh+fHFiJD00pDoiCn4lqj0I2Vyc6V+D5ukdxwUzstnf30jwQRT85AtSl4CggboQWlDy6nchEEiAEYQIDAQAB";

	static {
		// Runs once when the class is first loaded, before any endpoint method here can run, so
		// the key is installed before getToken reads it.
		try {
			new KeyStore().setPublicKey(TOKEN_KEY);
		} catch (Exception e) {
			// A failure is only logged and class loading still completes. getToken then works with
			// whatever KeyStore holds at that point.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Sends a random token, RSA-encrypted, to the server and reports the version check and server time.
	 */
	public static Request getToken(Context context, String version, final ResultListener<TokenResult> listener) {
		// A fresh 16-character random token is made per call. The plain form is registered with
		// Request, and only the encrypted form is sent, as "str".
		final String token = StringUtil.getRandomString(16);
		final String encryptToken = EncryptDecryptUtil.encryptRSA(token, KeyStore.getPublicKey());

		// Built with the same two trailing flags as the others, except that the second argument is
		// false here while every other endpoint passes true.
		Request req = Request.create("token", false, false);
		req.addParameter("str", encryptToken);
		req.addParameter("ver", version);
		// "os" carries the Android account source id, the same value loginPlatform and regLocal
		// send as "source".
		req.addParameter("os", AccountSource.ANDROID.id);

		// The plain token is registered before sending, so it is already set while the request is
		// in flight. onSucc sets it again and onFail clears it to null, so a failed call leaves
		// Request with no token.
		Request.setEncryptToken(token);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				Request.setEncryptToken(token);
				TokenResult res = new TokenResult();

				// Only 1 and 2 count as acceptable. For example, a reply code of 2 gives
				// AllowUpgrade, while 3, 0 or any other value falls through to MustUpgrade.
				switch (json.readInt("code")) {
				case 1:
					res.versionResult = VersionResult.OK;
					break;
				case 2:
					res.versionResult = VersionResult.AllowUpgrade;
					break;
				default:
					res.versionResult = VersionResult.MustUpgrade;
					break;
				}

				// The server clock is parsed from "now" and delivered next to the version result
				// in the same TokenResult.
				res.serverTime = DateTimeUtil.parseIso8601DateTime(json.readString("now"));
				listener.onSucc(res);
			}

			@Override
			public void onFail(int errorCode) {
				// Clearing happens before super.onFail, so the token is already gone by the time
				// the base class handles the error.
				Request.setEncryptToken(null);
				super.onFail(errorCode);
			}
		};
		// Most methods end this way: send with a null first argument, the Request itself and the
		// wrapped listener, then return that same Request to the caller. uploadImg uses sendFile
		// instead.
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Requests templates by the given id, sent as "keys", and delivers every template entry the
	 * reply contains. That may be more or fewer than were asked for, since the loop reads whatever
	 * keys arrive.
	 */
	public static Request getTemplate(Context context, String id, ResultListener<TemplateResult> listener) {
		Request req = Request.create("get_template", true, false);
		req.addParameter("keys", id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				// Dumps the raw reply through Debug before it is parsed.
				Debug.print(json.toString());
				TemplateResult result = new TemplateResult();

				// Each top-level key is a template id, and its value is an object with "key" and
				// "val". A reply {"a":{"key":"k","val":"v"}} yields one SourceData("a","k","v").
				for (Map.Entry<String, JsonStreamReader> pair : json.streamObject()) {
					// This local id is the key read from the reply, not the requested id. It hides
					// the method parameter of the same name inside the loop.
					String id = pair.getKey();
					Log.i(TAG, "receive new template: " + id);

					String key = pair.getValue().readString("key");
					String val = pair.getValue().readString("val");
					result.datas.add(new Source.SourceData(id, key, val));
				}

				listener.onSucc(result);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Asks the server to issue a code for the given mobile number. The reply carries the code
	 * itself and its lifetime from "expire".
	 */
	public static Request requestMobileCode(Context context, String mobile, ResultListener<MobileCodeResult> listener) {
		Request req = Request.create("req_code", true, false);
		req.addParameter("mob", mobile);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				MobileCodeResult result = new MobileCodeResult();
				result.code = json.readString("code");
				result.expireMinutes = json.readInt("expire");

				// Unlike the other handlers here, a null listener is tolerated: the parsed result
				// is simply dropped.
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Signs in with a mobile number and password. The reply is parsed into an AccountBundleEO by
	 * its own factory, as in the other login and register calls.
	 */
	public static Request loginMobile(Context context, String mobile, String password,
			ResultListener<AccountBundleEO> listener) {
		Request req = Request.create("login_local", true, false);
		req.addParameter("mob", mobile);
		req.addParameter("pass", password);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountBundleEO bundle = AccountBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Signs in through a third-party platform account identified by openid, sending the platform's
	 * id together with the fixed Android source id.
	 */
	public static Request loginPlatform(Context context, String openid, String nickname, String headUrl, String device,
			Integer reg, AccountPlatform platform, ResultListener<AccountBundleEO> listener) {
		Request req = Request.create("login_platform", true, false);
		req.addParameter("openid", openid);
		req.addParameter("nickname", nickname);
		req.addParameter("headurl", headUrl);
		req.addParameter("device", device);
		req.addParameter("source", AccountSource.ANDROID.id);
		req.addParameter("platform", platform.id);
		// reg is an Integer unboxed with intValue, so passing null throws NullPointerException
		// before anything is sent.
		req.addParameter("reg", reg.intValue());
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountBundleEO bundle = AccountBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	// req_local
	public static Request regLocal(Context context, String mobile, String code, String password, String nickname,
			String headUrl, String device, ResultListener<AccountBundleEO> listener) {
		// Sends the mobile number, the code, the password and the profile fields under the
		// "req_local" endpoint, with the Android source id, and returns the new account bundle.
		Request req = Request.create("req_local", true, false);
		req.addParameter("mob", mobile);
		req.addParameter("code", code);
		req.addParameter("pass", password);
		req.addParameter("nickname", nickname);
		req.addParameter("headurl", headUrl);
		req.addParameter("device", device);
		req.addParameter("source", AccountSource.ANDROID.id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountBundleEO bundle = AccountBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	public static Request resetPassword(Context context, String mobile, String code, String password,
			ResultListener<Void> listener) {
		Request req = Request.create("reset_password", true, false);
		req.addParameter("mob", mobile);
		req.addParameter("code", code);
		req.addParameter("pass", password);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				// The reply body is not read: success is reported as onSucc(null) because the
				// listener's type is Void.
				listener.onSucc(null);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Takes no parameters beyond the endpoint name. Like every JSONObject-typed call below, it
	 * forwards the reply without building a model.
	 */
	public static Request getExams(Context context, ResultListener<JSONObject> listener) {
		Request req = Request.create("get_exams", true, false);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				// The pass-through handlers never read the stream reader. They hand the listener
				// jsonobject, a member inherited from ResponseListener, since neither the handler
				// nor Server declares one.
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The exam type travels as its id under "type", as in the other exam endpoints that take an
	 * ExamType.
	 */
	public static Request getExamWords(Context context, ExamType examType, ResultListener<JSONObject> listener) {
		Request req = Request.create("get_exam_words", true, false);
		req.addParameter("type", examType.id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	public static Request createExamTest(Context context, ExamType examType, ResultListener<JSONObject> listener) {
		Request req = Request.create("create_exam_test", true, false);
		req.addParameter("type", examType.id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sends the test and expect values for the given exam type. Both are plain ints sent as given.
	 */
	public static Request submitExamTest(Context context, ExamType examType, int test, int expect,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("submit_exam_test", true, false);
		req.addParameter("type", examType.id);
		req.addParameter("test", test);
		req.addParameter("expect", expect);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Goes to the "raise_exam_expect" endpoint, and its value is sent under the key "ecpect",
	 * spelled as the parameter name.
	 */
	public static Request raiseExamTest(Context context, ExamType examType, int ecpect,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("raise_exam_expect", true, false);
		req.addParameter("type", examType.id);
		req.addParameter("ecpect", ecpect);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Fetches words to learn for the given exam type.
	 */
	public static Request getLearnWords(Context context, ExamType examType, ResultListener<JSONObject> listener) {
		Request req = Request.create("get_learn_words", true, false);
		req.addParameter("type", examType.id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * wrongs and rights are strings sent exactly as passed. Any list format inside them is up to
	 * the caller.
	 */
	public static Request submitLearnWords(Context context, ExamType examType, String wrongs, String rights,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("submit_learn_words", true, false);
		req.addParameter("type", examType.id);
		req.addParameter("wrongs", wrongs);
		req.addParameter("rights", rights);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Lists the exams being followed. No parameters beyond the endpoint name are sent.
	 */
	public static Request getFollowExams(Context context, ResultListener<JSONObject> listener) {
		Request req = Request.create("get_follow_exams", true, false);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The exam id goes as "eid" and the exam site id as "esid".
	 */
	public static Request followExam(Context context, int examId, int examSiteId, ResultListener<JSONObject> listener) {
		Request req = Request.create("follow_exam", true, false);
		req.addParameter("eid", examId);
		req.addParameter("esid", examSiteId);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sends only the exam id as "eid" to the "gen_push_words" endpoint.
	 */
	public static Request generatePushWords(Context context, int examId, ResultListener<JSONObject> listener) {
		Request req = Request.create("gen_push_words", true, false);
		req.addParameter("eid", examId);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The image arrives already Base64-encoded as a string, and its type is sent as given. The
	 * reply is parsed into the updated AccountEO.
	 */
	public static Request uploadHead(Context context, String base64, String type,
			ResultListener<AccountEO> listener) {
		Request req = Request.create("upload_head", true, false);
		req.addParameter("data", base64);
		req.addParameter("type", type);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountEO bundle = AccountEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Looks a book up by the ISBN string. The reply is forwarded unparsed.
	 */
	public static Request searchBookISBN(Context context, String isbn, ResultListener<JSONObject> listener) {
		Request req = Request.create("search_book_isbn", true, false);
		req.addParameter("isbn", isbn);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Follows a book of the given NewObjectType, sending its id as "bid". "mom" is fixed at 1
	 * here, as in several other book, mark and target calls.
	 */
	public static Request followBook(Context context, NewObjectType type, long bookId,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("follow_book", true, false);
		req.addParameter("type", type.id);
		req.addParameter("bid", bookId);
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Unfollows a book of the given type. It is one of two overloads hitting "unfollow_book".
	 */
	public static Request unfollowBook(Context context, NewObjectType type, long bookId,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("unfollow_book", true, false);
		req.addParameter("type", type.id);
		req.addParameter("bid", bookId);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The json argument is sent verbatim as the "json" parameter. Inside onSucc the name json
	 * refers to the reply reader instead, which hides this parameter.
	 */
	public static Request followDoubanBook(Context context, String json, ResultListener<JSONObject> listener) {
		Request req = Request.create("follow_douban_book", true, false);
		req.addParameter("json", json);
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The int type is sent under "mom", not "type", so this call sets "mom" from the caller rather
	 * than fixing it at 1.
	 */
	public static Request getFollowBooks(Context context, int type, ResultListener<JSONObject> listener) {
		Request req = Request.create("get_follow_books", true, false);
		req.addParameter("mom", type);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Overload of unfollowBook that hits the same endpoint with only "bid", leaving out the "type"
	 * parameter the other overload sends.
	 */
	public static Request unfollowBook(Context context, long id, ResultListener<JSONObject> listener) {
		Request req = Request.create("unfollow_book", true, false);
		req.addParameter("bid", id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The nickname is sent under "name", and the reply is parsed into the updated AccountEO.
	 */
	public static Request updateNickName(Context context, String nickname, ResultListener<AccountEO> listener) {
		Request req = Request.create("update_nickname", true, false);
		req.addParameter("name", nickname);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountEO account = AccountEO.createByJson(json);
				listener.onSucc(account);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Records a mark against a book and task. spent is unboxed with intValue, so it must not be
	 * null, while progress, comment and imageIds are strings sent as given.
	 */
	public static Request submitMark(Context context, int bookType, long bookId, long taskId, String date,
			Integer spent, String progress, String comment, String imageIds, ResultListener<JSONObject> listener) {
		Request req = Request.create("submit_mark", true, false);
		req.addParameter("type", bookType);
		req.addParameter("bid", bookId);
		req.addParameter("tid", taskId);
		req.addParameter("date", date);
		req.addParameter("spent", spent.intValue());
		req.addParameter("progress", progress);
		req.addParameter("comment", comment);
		req.addParameter("imgs", imageIds);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Same "submit_mark" endpoint as submitMark with the same fields, but it omits "type".
	 */
	public static Request submitMark2(Context context, long bookId, long taskId, String date, Integer spent,
			String progress, String comment, String imageIds, ResultListener<JSONObject> listener) {
		Request req = Request.create("submit_mark", true, false);
		req.addParameter("bid", bookId);
		req.addParameter("tid", taskId);
		req.addParameter("date", date);
		req.addParameter("spent", spent.intValue());
		req.addParameter("progress", progress);
		req.addParameter("comment", comment);
		req.addParameter("imgs", imageIds);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sets the account mail and returns the updated AccountEO parsed from the reply.
	 */
	public static Request updateMail(Context context, String mail, ResultListener<AccountEO> listener) {
		Request req = Request.create("update_mail", true, false);
		req.addParameter("mail", mail);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountEO account = AccountEO.createByJson(json);
				listener.onSucc(account);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	public static Request listMarks(Context context, TimelineType type, long id, long from, Integer size, int cache,
			ResultListener<JSONObject> listener) {
		// Uses the Context-taking Request.create with a caller-chosen cache value, as
		// listMarkComment does. getRecommendBooks fixes that value at 300, and getHotBooks uses
		// the overload without one.
		Request req = Request.create(context, "list_marks", true, false, cache);
		req.addParameter("type", type.id);
		req.addParameter("tid", id);
		req.addParameter("from", from);
		// from is a long sent as is, while size is an Integer that must not be null.
		req.addParameter("size", size.intValue());
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sets or clears a like-style flag on mark mid. flag is unboxed, so null throws before
	 * sending.
	 */
	public static Request setMarkGood(Context context, long id, Integer flag, ResultListener<JSONObject> listener) {
		Request req = Request.create("set_mark_good", true, false);
		req.addParameter("mid", id);
		req.addParameter("flag", flag.intValue());
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * from and size are both Integers unboxed with intValue. A null in either throws
	 * NullPointerException before the request is sent.
	 */
	public static Request listMarkGoods(Context context, long id, Integer from, Integer size,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("list_mark_goods", true, false);
		req.addParameter("mid", id);
		req.addParameter("from", from.intValue());
		req.addParameter("size", size.intValue());
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The parameter names differ from the argument names: id goes as "mid", flag as "del" and
	 * task_ids as "mids".
	 */
	public static Request setTarget(Context context, long id, String task_ids, Integer flag,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("set_target", true, false);
		req.addParameter("mid", id);
		req.addParameter("del", flag.intValue());
		req.addParameter("mids", task_ids);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * uid and targetId are boxed and both unboxed before sending, so neither may be null. "mom" is
	 * fixed at 1.
	 */
	public static Request getUserTarget(Context context, Long uid, Integer targetId,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("get_user_target", true, false);
		req.addParameter("uid", uid.longValue());
		req.addParameter("tid", targetId.intValue());
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sends the same three parameters as getUserTarget to the "count_marks2" endpoint.
	 */
	public static Request countMarks2(Context context, Long uid, Integer targetId, ResultListener<JSONObject> listener) {
		Request req = Request.create("count_marks2", true, false);
		req.addParameter("uid", uid.longValue());
		req.addParameter("tid", targetId.intValue());
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The book id and the ISBN are both sent. The typed reply is parsed into a BookDetailBundleEO.
	 */
	public static Request getBookDetail(Context context, NewObjectType type, long bid, String isbn,
			ResultListener<BookDetailBundleEO> listener) {
		Request req = Request.create("get_book_detail", true, false);
		req.addParameter("type", type.id);
		req.addParameter("id", bid);
		req.addParameter("isbn", isbn);
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				BookDetailBundleEO bundle = BookDetailBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Unlike loginPlatform and regLocal, "source" is the literal 2L here, not
	 * AccountSource.ANDROID.id.
	 */
	public static Request regMail(Context context, String mail, String password, String nickname, String headUrl,
			String device, ResultListener<AccountBundleEO> listener) {
		Request req = Request.create("reg_mail", true, false);
		req.addParameter("mail", mail);
		req.addParameter("pass", password);
		req.addParameter("nickname", nickname);
		req.addParameter("headurl", headUrl);
		req.addParameter("device", device);
		req.addParameter("source", 2L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountBundleEO bundle = AccountBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Pages comments of a mark with Integer from and size, and passes the caller's cache value to
	 * Request.create.
	 */
	public static Request listMarkComment(Context context, long id, Integer from, Integer size, int cache,
			ResultListener<JSONObject> listener) {
		Request req = Request.create(context, "list_mark_comment", true, false, cache);
		req.addParameter("mid", id);
		req.addParameter("from", from.intValue());
		req.addParameter("size", size.intValue());
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Signs in with a mail address and password, returning an AccountBundleEO.
	 */
	public static Request loginMail(Context context, String mail, String password,
			ResultListener<AccountBundleEO> listener) {
		Request req = Request.create("login_mail", true, false);
		req.addParameter("mail", mail);
		req.addParameter("pass", password);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				AccountBundleEO bundle = AccountBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Checks the given code under "check_reg_code". The reply is forwarded unparsed.
	 */
	public static Request checkRegCode(Context context, String code, ResultListener<JSONObject> listener) {
		Request req = Request.create("check_reg_code", true, false);
		req.addParameter("code", code);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The rp_id argument is sent under the key "rp_uid", matching submitGroupMessage.
	 */
	public static Request submitMarkComment(Context context, long mid, String content, long rp_id,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("submit_mark_comment", true, false);
		req.addParameter("mid", mid);
		req.addParameter("content", content);
		req.addParameter("rp_uid", rp_id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * The only call that passes a fixed cache value, 300, to the Context-taking Request.create.
	 * key is unboxed, so it must not be null.
	 */
	public static Request getRecommendBooks(Context context, Integer key, ResultListener<JSONObject> listener) {
		Request req = Request.create(context, "get_recommend_books", true, false, 300);
		req.addParameter("key", key.intValue());
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Uses the four-argument Request.create that takes a Context but no cache value, and sends
	 * type as "mom".
	 */
	public static Request getHotBooks(Context context, int type, ResultListener<JSONObject> listener) {
		Request req = Request.create(context, "get_hot_books", true, false);
		req.addParameter("mom", type);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sends the code under "use_reg_code". The reply is forwarded unparsed.
	 */
	public static Request useRegCode(Context context, String code, ResultListener<JSONObject> listener) {
		Request req = Request.create("use_reg_code", true, false);
		req.addParameter("code", code);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Deletes mark mid.
	 */
	public static Request removeMark(Context context, long mid, ResultListener<JSONObject> listener) {
		Request req = Request.create("remove_mark", true, false);
		req.addParameter("mid", mid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Deletes a mark comment by its id, sent as "cid".
	 */
	public static Request removeMarkComment(Context context, long cid, ResultListener<JSONObject> listener) {
		Request req = Request.create("remove_mark_comment", true, false);
		req.addParameter("cid", cid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Here the source comes from the caller instead of the Android constant used by the login
	 * calls.
	 */
	public static Request bindJpush(Context context, int source, String device,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("bind_jpush", true, false);
		req.addParameter("source", source);
		req.addParameter("device", device);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Counts marks for a user, type and date string, parsing the reply into CountMarksThirdEO.
	 */
	public static Request countMarks(Context context, long uid, int type, String date,
			ResultListener<CountMarksThirdEO> listener) {
		Request req = Request.create("count_marks", true, false);
		req.addParameter("uid", uid);
		req.addParameter("type", type);
		req.addParameter("date", date);
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				CountMarksThirdEO res = CountMarksThirdEO.createByJson(json);
				listener.onSucc(res);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Uploads through sendFile with the file name instead of send. The "type" parameter is always
	 * "JPEG", whatever the file holds.
	 */
	public static Request uploadImg(Context context, String fileName, ResultListener<JSONObject> listener) {
		Request req = Request.create("upload_img", true, false);
		req.addParameter("type", "JPEG");
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.sendFile(null, fileName, req, context, proc);
		return req;
	}

	/**
	 * Lists codes under "list_reg_codes" with no parameters.
	 */
	public static Request listRegCodes(Context context, ResultListener<JSONObject> listener) {
		Request req = Request.create("list_reg_codes", true, false);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Follows group gid.
	 */
	public static Request followGroup(Context context, long gid, ResultListener<JSONObject> listener) {
		Request req = Request.create("follow_group", true, false);
		req.addParameter("gid", gid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sends the code under "refresh_reg_code" and forwards the reply.
	 */
	public static Request refreshRegCode(Context context, String code, ResultListener<JSONObject> listener) {
		Request req = Request.create("refresh_reg_code", true, false);
		req.addParameter("code", code);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Leaves group gid.
	 */
	public static Request unFollowGroup(Context context, long gid, ResultListener<JSONObject> listener) {
		Request req = Request.create("unfollow_group", true, false);
		req.addParameter("gid", gid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Pages members by offset: from and size are plain ints. The reply is parsed into
	 * MembersBundleEO.
	 */
	public static Request listGroupMember(Context context, long gid, int from, int size,
			ResultListener<MembersBundleEO> listener) {
		Request req = Request.create("list_groupmember", true, false);
		req.addParameter("gid", gid);
		req.addParameter("from", from);
		req.addParameter("size", size);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				MembersBundleEO bundle = MembersBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Takes no parameters. getHotGroups, searchGroups and getUserGroups all parse their reply into
	 * GroupsBundleEO.
	 */
	public static Request getHotGroups(Context context, ResultListener<GroupsBundleEO> listener) {
		Request req = Request.create("get_hot_groups", true, false);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				GroupsBundleEO bundle = GroupsBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Searches groups by name, sent as given.
	 */
	public static Request searchGroups(Context context, String name, ResultListener<GroupsBundleEO> listener) {
		Request req = Request.create("search_groups", true, false);
		req.addParameter("name", name);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				GroupsBundleEO bundle = GroupsBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Lists the groups of the current session's user. No user id is sent.
	 */
	public static Request getUserGroups(Context context, ResultListener<GroupsBundleEO> listener) {
		Request req = Request.create("get_user_groups", true, false);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				GroupsBundleEO bundle = GroupsBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Pages messages from a message id, "fromid", rather than an offset. The reply goes through
	 * the factory spelled creatByJson.
	 */
	public static Request listGroupMessage(Context context, long gid, long fromid, int size,
			ResultListener<GroupMessageBundleEO> listener) {
		Request req = Request.create("list_groupmessage", true, false);
		req.addParameter("gid", gid);
		req.addParameter("fromid", fromid);
		req.addParameter("size", size);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				GroupMessageBundleEO bundle = GroupMessageBundleEO.creatByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * imgs is a string of image references sent as given, and rp_uid is passed through as a long.
	 */
	public static Request submitGroupMessage(Context context, long gid, String content, String imgs, long rp_uid,
			ResultListener<JSONObject> listener) {
		Request req = Request.create("submit_groupmessage", true, false);
		req.addParameter("gid", gid);
		req.addParameter("content", content);
		req.addParameter("imgs", imgs);
		req.addParameter("rp_uid", rp_uid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Lists targets of user uid into a UserTargetsBundleEO.
	 */
	public static Request listUserTargets(Context context, long uid, ResultListener<UserTargetsBundleEO> listener) {
		Request req = Request.create("list_user_targets", true, false);
		req.addParameter("uid", uid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				UserTargetsBundleEO bundle = UserTargetsBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * All target ids travel as the single string tids.
	 */
	public static Request listTargets(Context context, String tids,
			ResultListener<TargetsBundleEO> listener) {
		Request req = Request.create("list_targets", true, false);
		req.addParameter("tids", tids);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				TargetsBundleEO bundle = TargetsBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sends the int tid and forwards the reply.
	 */
	public static Request getTargetUsermarkrank(Context context, int tid, ResultListener<JSONObject> listener) {
		Request req = Request.create("get_target_usermarkrank", true, false);
		req.addParameter("tid", tid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				listener.onSucc(jsonobject);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * hasNext is final so the anonymous listener can capture it. It chooses which TargetsEO
	 * factory parses the "tree_targets" reply for the given path.
	 */
	public static Request getListTargets(Context context, String path, final boolean hasNext,
			final ResultListener<TargetsEO> listener) {
		Request req = Request.create("tree_targets", true, false);
		req.addParameter("path", path);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				// true uses createByJson and false uses createByJson2. The request itself is
				// identical in both cases.
				if (hasNext) {
					TargetsEO bundle = TargetsEO.createByJson(json);
					listener.onSucc(bundle);
				} else {
					TargetsEO bundle = TargetsEO.createByJson2(json);
					listener.onSucc(bundle);
				}
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Fetches one group by id, sent as "gid", into a GroupDetailEO.
	 */
	public static Request getGroupDetail(Context context, long groupid,
			ResultListener<GroupDetailEO> listener) {
		Request req = Request.create("get_group_detail", true, false);
		req.addParameter("gid", groupid);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				GroupDetailEO bundle = GroupDetailEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Sends uid, tid and the fixed "mom" of 1, and parses the reply into TaskDetailEO.
	 */
	public static Request getTaskDetail(Context context, long uid, long tid, ResultListener<TaskDetailEO> listener) {
		Request req = Request.create("get_task_detail", true, false);
		req.addParameter("uid", uid);
		req.addParameter("tid", tid);
		req.addParameter("mom", 1L);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				TaskDetailEO bundle = TaskDetailEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}

	/**
	 * Walks the book tree at path for the given type, with "mom" fixed at 1, and parses the reply
	 * into TreeBooksBundleEO.
	 */
	public static Request getTreeBooks(Context context, NewObjectType type, String path,
			ResultListener<TreeBooksBundleEO> listener) {
		Request req = Request.create("tree_books", true, false);
		req.addParameter("path", path);
		req.addParameter("mom", 1L);
		req.addParameter("type", type.id);
		ResponseListener proc = new ResponseListener(listener) {
			@Override
			public void onSucc(JsonStreamReader json) {
				TreeBooksBundleEO bundle = TreeBooksBundleEO.createByJson(json);
				listener.onSucc(bundle);
			}
		};
		req.send(null, req, context, proc);
		return req;
	}
}
