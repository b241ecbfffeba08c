/*
 * Fetches one episode with its vocabulary, synonyms, questions and answers from an OData service
 * on a background thread and builds an Episode model from the JSON reply. doInBackground puts the
 * id into the URL template, reads the whole body into a string, then maps fields into Episode,
 * Vocabulary, Question and Answer objects. onPostExecute passes the result and the two flags given
 * at construction to the listener on the UI thread. A network or I/O failure yields null, while a
 * JSON error is only logged, so the listener then receives the Episode with whatever fields were
 * filled before the error.
 */
package com.learning.englisheveryday.baseclass;

import android.os.AsyncTask;

import com.learning.englisheveryday.Vocabulary;
import com.learning.englisheveryday.interfaces.onLoadEpisodeComplete;
import com.learning.englisheveryday.model.Answer;
import com.learning.englisheveryday.model.Episode;
import com.learning.englisheveryday.model.Question;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeRequest extends AsyncTask<String, Void, Episode> {
    /**
     * Questions gathered in one run; it is replaced with a new list at the start of each
     * doInBackground.
     */
    ArrayList<Question> arrtest;
    Exception mException = null;
    JSONArray episodes = null;
    String TAG_EPISODE = "Episode";
    /**
     * Created fresh in doInBackground and returned even when JSON parsing stops partway.
     */
    Episode episode = null;
    private onLoadEpisodeComplete listener;
    /**
     * Not used while fetching; they are passed to the listener unchanged.
     */
    boolean isAutoPlay,isShowAds;

    public EpisodeRequest(onLoadEpisodeComplete listener,boolean isAutoPlay, boolean isShowAds) {
        this.listener = listener;
        this.isAutoPlay = isAutoPlay;
        this.isShowAds = isShowAds;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mException = null;
    }

    @Override
    protected Episode doInBackground(String... params) {

        String episodeId = null;
        if (params.length > 0) {
            episodeId = params[0];
        }
        arrtest = new ArrayList<>();

        // The query asks the server to expand vocabularies with their synonyms and questions with
        // their answers, so one response holds everything parsed below.
        String urlString = "http://learning-feed.example/odata/BBCEpisodes({0})?$expand=Vocabularies($expand=Synonyms),Questions($expand=Answers)&version=13";

        if (episodeId != null && episodeId != "") {
            // The first argument replaces the {0} placeholder; for example, id 123 yields
            // BBCEpisodes(123).
            urlString = urlString.replace("{0}", episodeId);
        }

        HttpURLConnection urlConnection = null;
        URL url = null;
        String resultToDisplay = "";
        InputStream in = null;


        try {
            episode = new Episode();
            url = new URL(urlString);
            // getInputStream sends the request; an HTTP error status throws an IOException, which
            // the outer catch turns into a null result.
            urlConnection = (HttpURLConnection) url.openConnection();
            in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            // readLine strips line endings, so each line is re-terminated with '\n' before the
            // text goes to the JSON parser.
            while ((line = reader.readLine()) != null) {
                total.append(line).append('\n');
            }
            reader.close();

            resultToDisplay = total.toString();
            JSONObject jsonresultObject = null;
            try {
                jsonresultObject = new JSONObject(resultToDisplay);

                // Plain getString calls throw JSONException when the key is absent, which abandons
                // the rest of parsing; optional keys are guarded with isNull, which is true for
                // both a missing key and a JSON null.
                episode.setId(jsonresultObject.getString("Id"));
                episode.setEpisodeName(jsonresultObject.getString("EpisodeName"));
                // The HTML transcript is preferred; the plain Transcript is read only when it is
                // missing or null.
                if (!jsonresultObject.isNull("TranscriptHtml")) {
                    episode.setTranscript(jsonresultObject.getString("TranscriptHtml"));
                } else {
                    episode.setTranscript(jsonresultObject.getString("Transcript"));
                }
                if (!jsonresultObject.isNull("Category")) {
                    episode.setCategory(jsonresultObject.getString("Category"));
                }

                episode.setSummary(jsonresultObject.getString("Summary"));
                episode.setVocabulary(jsonresultObject.getString("Vocabulary"));
                episode.setGrammar(jsonresultObject.getString("Grammar"));
                episode.setFileUrl(jsonresultObject.getString("FileUrl"));
                if (!jsonresultObject.isNull("SecondFileUrl")) {
                    episode.setSecondFileUrl(jsonresultObject.getString("SecondFileUrl"));
                }
                ArrayList<Vocabulary> arrVoca = new ArrayList<>();
                // Each vocabulary carries a required Synonyms array; each synonym also reads
                // Examples, which top-level vocabulary entries do not.
                JSONArray arrayVocabularies = jsonresultObject.getJSONArray("Vocabularies");
                for (int index = 0; index < arrayVocabularies.length(); index++) {
                    Vocabulary vocabulary = new Vocabulary();
                    JSONObject jsonObjectVocabulary = arrayVocabularies.getJSONObject(index);
                    vocabulary.setId(jsonObjectVocabulary.getString("Id"));
                    vocabulary.setVocab(jsonObjectVocabulary.getString("Vocab"));
                    vocabulary.setMean(jsonObjectVocabulary.getString("Mean"));

                    JSONArray sysnonvocabArr = jsonObjectVocabulary.getJSONArray("Synonyms");
                    ArrayList<Vocabulary> synonVocs = new ArrayList<>();
                    for (int sysnon = 0; sysnon < sysnonvocabArr.length(); sysnon++) {
                        Vocabulary sysnonVocab = new Vocabulary();
                        JSONObject synonjsonobj = sysnonvocabArr.getJSONObject(sysnon);
                        sysnonVocab.setId(synonjsonobj.getString("Id"));
                        sysnonVocab.setVocab(synonjsonobj.getString("Vocab"));
                        sysnonVocab.setMean(synonjsonobj.getString("Mean"));
                        sysnonVocab.setExamples(synonjsonobj.getString("Examples"));
                        synonVocs.add(sysnonVocab);
                    }
                    vocabulary.setSynonyms(synonVocs);
                    arrVoca.add(vocabulary);
                }
                episode.setVocabularies(arrVoca);


                // Every question field is optional and set only when present and non-null, so
                // missing values keep the Question defaults.
                JSONArray arrayQuestions = jsonresultObject.getJSONArray("Questions");
                for (int index = 0; index < arrayQuestions.length(); index++) {
                    JSONObject jsonObjectQuestion = arrayQuestions.getJSONObject(index);
                    Question question = new Question();
                    if (!jsonObjectQuestion.isNull("Id")) {
                        question.setId(jsonObjectQuestion.getString("Id"));
                    }

                    if (!jsonObjectQuestion.isNull("QuestionText")) {
                        question.setQuestionText(jsonObjectQuestion.getString("QuestionText"));
                    }
                    if (!jsonObjectQuestion.isNull("ImageUrl")) {
                        question.setImageUrl(jsonObjectQuestion.getString("ImageUrl"));
                    }
                    if (!jsonObjectQuestion.isNull("AudioUrl")) {
                        question.setAudioUrl(jsonObjectQuestion.getString("AudioUrl"));
                    }

                    if (!jsonObjectQuestion.isNull("QuestionType")) {
                        question.setQuestionType(jsonObjectQuestion.getString("QuestionType"));
                    }
                    if (!jsonObjectQuestion.isNull("Order")) {
                        question.setOrder(jsonObjectQuestion.getInt("Order"));
                    }
                    if (!jsonObjectQuestion.isNull("Description")) {
                        question.setDescription(jsonObjectQuestion.getString("Description"));
                    }
                    if (!jsonObjectQuestion.isNull("Category")) {
                        question.setCategory(jsonObjectQuestion.getString("Category"));
                    }
                    if (!jsonObjectQuestion.isNull("Score")) {
                        question.setScore(jsonObjectQuestion.getInt("Score"));
                    }
                    if (!jsonObjectQuestion.isNull("QuestionIndex")) {
                        question.setQuestionIndex(jsonObjectQuestion.getString("QuestionIndex"));
                    }
                    if (!jsonObjectQuestion.isNull("AnswerValue")) {
                        // A comma-separated value such as "a, b" splits into "a" and " b" with the
                        // space kept; it is copied into an ArrayList because Arrays.asList returns
                        // a fixed-size list.
                        List<String> items = Arrays.asList(jsonObjectQuestion.getString("AnswerValue").split(","));
                        question.setAnswerValues(new ArrayList<>(items));
                    }
                    // An empty string is skipped as well as null, since getBoolean throws on a
                    // value that is neither a boolean nor "true" or "false".
                    if(!jsonObjectQuestion.isNull("IsShowQuestion") && !"".equals(jsonObjectQuestion.getString("IsShowQuestion"))){
                        question.setHideQuestion(jsonObjectQuestion.getBoolean("IsShowQuestion"));
                    }
                    if(!jsonObjectQuestion.isNull("IsShowAnswer") && !"".equals(jsonObjectQuestion.getString("IsShowAnswer"))){
                        question.setHideAnswer(jsonObjectQuestion.getBoolean("IsShowAnswer"));
                    }
                    // Answers is required; a question without it throws and ends parsing.
                    JSONArray arrayAnswers = jsonObjectQuestion.getJSONArray("Answers");
                    for (int answerIndex = 0; answerIndex < arrayAnswers.length(); answerIndex++) {
                        JSONObject jsonObjectAnswer = arrayAnswers.getJSONObject(answerIndex);
                        Answer answer = new Answer();
                        if (!jsonObjectAnswer.isNull("Id")) {
                            answer.setId(jsonObjectAnswer.getString("Id"));
                        }
                        if (!jsonObjectAnswer.isNull("AnswerText")) {
                            answer.setAnswerText(jsonObjectAnswer.getString("AnswerText"));
                        }
                        if (!jsonObjectAnswer.isNull("ImageUrl")) {
                            answer.setImageUrl(jsonObjectAnswer.getString("ImageUrl"));
                        }
                        if (!jsonObjectAnswer.isNull("AudioUrl")) {
                            answer.setAudioUrl(jsonObjectAnswer.getString("AudioUrl"));
                        }
                        if (!jsonObjectAnswer.isNull("Is_Correct")) {
                            answer.setCorrect(jsonObjectAnswer.getBoolean("Is_Correct"));
                        }
                        if (!jsonObjectAnswer.isNull("QuestionText")) {
                            answer.setQuestionText(jsonObjectAnswer.getString("QuestionText"));
                        }
                        if (!jsonObjectAnswer.isNull("Hint")) {
                            // A hint such as "Pick a colour#red,blue" gives the hint "Pick a
                            // colour" and answers [red, blue]; "text#" splits into one element
                            // because trailing empty strings are dropped, so neither field is set,
                            // while "#a,b" gives an empty hint.
                            if (!jsonObjectAnswer.getString("Hint").contains("#")) {
                                answer.setHint(jsonObjectAnswer.getString("Hint"));
                            } else {
                                // "hint#answer1,answer2,..."
                                List<String> hintAnswers = Arrays.asList(jsonObjectAnswer.getString("Hint").split("#"));
                                if (hintAnswers.size() >= 2) {
                                    answer.setHint(hintAnswers.get(0));

                                    List<String> answers = Arrays.asList(hintAnswers.get(1).split(","));

                                    answer.setAnswers(new ArrayList<>(answers));
                                }

                            }
                        }

                        if (!jsonObjectAnswer.isNull("Order")) {
                            answer.setOrder(jsonObjectAnswer.getInt("Order"));
                        }

                        // Answers are appended in server order to the list the question already
                        // holds.
                        question.getAnswers().add(answer);
                    }

                    arrtest.add(question);
                }
                // Questions are attached only after every one has been parsed.
                episode.setQuestions(arrtest);

            } catch (JSONException e) {
                // Only logged; the partly filled episode is still returned below.
                e.printStackTrace();
            }
        } catch (Exception e) {
            // A bad URL, network failure or HTTP error gives the listener null.
            return null;
        } finally {
            // Runs on both the success and the failure paths.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return episode;
    }


    @Override
    protected void onPostExecute(Episode episode) {
        super.onPostExecute(episode);

        // Runs on the UI thread; the listener has to handle a null episode.
        listener.onLoadEpisodeComplete(episode,isAutoPlay,isShowAds);
    }


}
