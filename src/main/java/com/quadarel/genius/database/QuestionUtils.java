/*
 * Picks question sets for the game modes from a list the caller supplies. Each picker shuffles
 * that list in place, then walks it once per difficulty tier ("1", "2", "3"), taking matching
 * questions until that tier's cap is reached. Every picker clears and refills the same FinalList
 * or FinalListIds and returns that object, so a list returned earlier is emptied and overwritten
 * by the next call on the same instance. getAiQuestionsForGlobal adjusts the level,
 * dolevelquestionlist turns it into easy and medium caps, and getListFor3Lives applies them.
 */
package com.quadarel.genius.database;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionUtils implements LifecycleOwner {
    /**
     * Every Question picker reuses this list as its result, so a caller that must keep a result
     * across calls has to copy it.
     */
    List<Question> FinalList;
    /**
     * The id pickers reuse this list the same way; only they clear it, so Question pickers leave
     * its contents alone.
     */
    List<Integer> FinalListIds;
    private AppDatabase mDb;
    /**
     * Points at the most recent input list itself, not a copy, so shuffling through either name
     * reorders the caller's list.
     */
    private List<Question> mylsit;
    /**
     * Per-tier counts of questions taken so far; every picker that filters by difficulty resets
     * all three to 0 before its loops.
     */
    private int numOfEasy;
    private int numOfMedium;
    private int numOfHard;
    /**
     * Only getListFor3Lives reads the easy and medium caps. The 15 and 20 set here hold only until
     * dolevelquestionlist overwrites both.
     */
    private int numOfEasyCounter;
    private int numOfMediumCounter;
    private int numOfHardCounter;

    public QuestionUtils(Context context) {
        this.FinalList = new ArrayList<>();
        this.FinalListIds = new ArrayList<>();
        this.mylsit = new ArrayList<>();
        this.numOfEasy = 0;
        this.numOfMedium = 0;
        this.numOfHard = 0;
        this.numOfEasyCounter = 15;
        this.numOfMediumCounter = 20;
        this.numOfHardCounter = 100;
        this.mDb = AppDatabase.getInstance(context);
    }

    private void getAllQuestions() {
    }

    /**
     * Even levels drop by one, so levels 3 and 4 both produce the caps for 3, and level 0 becomes
     * -1. The shuffle makes the result differ between calls even for the same level.
     */
    public List<Question> getAiQuestionsForGlobal(final List<Question> questions, final int level) {
        Log.i("aaa", "level " + level);
        if (level % 2 != 0) {
            return dolevelquestionlist(level, questions);
        }
        return dolevelquestionlist(level - 1, questions);
    }

    /**
     * Sets the caps from the level. At level 5 the easy cap is 15 - 5 = 10 and the medium cap 15 +
     * 5 = 20. Above 15, for example at level 21, easy is 0 and medium is 30 - 21 = 9.
     */
    private List<Question> dolevelquestionlist(final int level, final List<Question> questions) {
        // Both caps restart at 15 on each call, so values left by an earlier level never carry
        // over.
        this.numOfEasyCounter = 15;
        this.numOfMediumCounter = 15;
        if (level > 15) {
            this.numOfEasyCounter = 0;
            this.numOfMediumCounter = this.numOfMediumCounter * 2 - level;
            // From level 31 on, 30 - level is negative and is clamped to 0. A cap of 0 still lets
            // one question of that tier through, because getListFor3Lives adds a question before
            // it compares the count with the cap.
            if (this.numOfMediumCounter < 0) {
                this.numOfMediumCounter = 0;
            }
        }
        else {
            // With level -1, which comes from level 0, this gives an easy cap of 16 and a medium
            // cap of 14.
            this.numOfEasyCounter = this.numOfEasyCounter - level;
            this.numOfMediumCounter = this.numOfMediumCounter + level;
        }
        return this.getListFor3Lives(questions);
    }

    /**
     * Returns easy questions first, then medium, then hard. Order is random within each tier, but
     * the tiers are not mixed. The easy and medium counts follow the caps, and hard is capped at a
     * fixed 300. A tier with fewer matches than its cap contributes all it has.
     */
    public List<Question> getListFor3Lives(final List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        this.FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;
        // Each loop adds before it checks, so the break comes right after the cap-th match. With a
        // cap of 0 or less, the first match is still added.
        for (int i = 0; i < mylsit.size(); ++i) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                ++this.numOfEasy;
                FinalList.add(mylsit.get(i));
                if (this.numOfEasy >= this.numOfEasyCounter) {
                    break;
                }
            }
        }
        // Questions and mylsit are the same list here, so either size bounds the walk.
        for (int i = 0; i < Questions.size(); ++i) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                ++this.numOfMedium;
                FinalList.add(mylsit.get(i));
                if (this.numOfMedium >= this.numOfMediumCounter) {
                    break;
                }
            }
        }
        for (int i = 0; i < mylsit.size(); ++i) {
            if (mylsit.get(i).getDifficulty().equals("3")) {
                ++this.numOfHard;
                FinalList.add(mylsit.get(i));
                if (this.numOfHard >= 300) {
                    break;
                }
            }
        }

        return FinalList;
    }


    /**
     * Takes up to 100 questions of each tier, then shuffles the combined list, so unlike
     * getListFor3Lives the order is mixed across tiers. Full pools yield 300 questions.
     */
    public List<Question> getListForTimeChallenge(final List<Question> Questions) {
        mylsit = Questions;
        for (Question question : Questions)
            Log.d("TAG123", "getListForTimeChallenge: " + question.getText());
        Log.d("TAG123", "getListForTimeChallenge: " + Questions.size());
        Collections.shuffle(mylsit);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;
        for (int i = 0; i < mylsit.size(); ++i) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                ++this.numOfEasy;
                FinalList.add(mylsit.get(i));
                if (this.numOfEasy >= 100) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); ++i) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                ++this.numOfMedium;
                FinalList.add(mylsit.get(i));
                if (this.numOfMedium >= 100) {
                    break;
                }
            }
        }
        for (int i = 0; i < mylsit.size(); ++i) {
            if (mylsit.get(i).getDifficulty().equals("3")) {
                ++this.numOfHard;
                FinalList.add(mylsit.get(i));
                if (this.numOfHard >= 100) {
                    break;
                }
            }
        }
        Collections.shuffle(FinalList);
        return FinalList;
    }


    /**
     * Returns up to four difficulty "2" questions; an input with none gives an empty list.
     */
    public List<Question> getListFor3questions(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfMedium++;
                FinalList.add(mylsit.get(i));
                if (numOfMedium >= 4) {
                    break;
                }
            }
        }

        return FinalList;
    }

    /**
     * Returns the ids of the first three questions after the shuffle, whatever their difficulty.
     * An input shorter than three makes get throw IndexOutOfBoundsException.
     */
    public List<Integer> getListFor3questionsId(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalListIds.clear();

        for (int i = 0; i < 3; i++) {
            FinalListIds.add(mylsit.get(i).getQuestionId());
        }

        return FinalListIds;
    }

    /**
     * Returns up to three difficulty "1" questions.
     */
    public List<Question> getListForEasy(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                numOfEasy++;
                FinalList.add(mylsit.get(i));
                if (numOfEasy >= 3) {
                    break;
                }
            }
        }

        return FinalList;
    }

    /**
     * Returns the first five questions of any difficulty after the shuffle. It needs at least
     * five, or get throws IndexOutOfBoundsException.
     */
    public List<Question> getListGenius(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();

        for (int i = 0; i < 5; i++) {
            FinalList.add(mylsit.get(i));
        }

        return FinalList;
    }

    /**
     * Returns seven ids of any difficulty, so it needs at least seven questions; this count
     * differs from the five that getListGenius returns.
     */
    public List<Integer> getListGeniusIds(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalListIds.clear();

        for (int i = 0; i < 7; i++) {
            FinalListIds.add(mylsit.get(i).getQuestionId());
        }

        return FinalListIds;
    }

    /**
     * Returns the ids of up to six tier "1" questions followed by up to four tier "2" ones. That
     * is at most ten, and the tiers are not shuffled together.
     */
    public List<Integer> getListForFriendsIds(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalListIds.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                numOfEasy++;
                FinalListIds.add(mylsit.get(i).getQuestionId());
                if (numOfEasy >= 6) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfMedium++;
                FinalListIds.add(mylsit.get(i).getQuestionId());
                if (numOfMedium >= 4) {
                    break;
                }
            }
        }

        return FinalListIds;
    }

    /**
     * Makes the same selection as getListForFriendsIds but returns the Question objects instead of
     * their ids.
     */
    public List<Question> getListForFriends(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                numOfEasy++;
                FinalList.add(mylsit.get(i));
                if (numOfEasy >= 6) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfMedium++;
                FinalList.add(mylsit.get(i));
                if (numOfMedium >= 4) {
                    break;
                }
            }
        }

        return FinalList;
    }

    /**
     * Returns the ids of up to four tier "1", six tier "2" and two tier "3" questions, in that
     * order, at most twelve in all.
     */
    public List<Integer> getReyadQuestionsIds(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalListIds.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                numOfEasy++;
                FinalListIds.add(mylsit.get(i).getQuestionId());
                if (numOfEasy >= 4) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfMedium++;
                FinalListIds.add(mylsit.get(i).getQuestionId());
                if (numOfMedium >= 6) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("3")) {
                numOfHard++;
                FinalListIds.add(mylsit.get(i).getQuestionId());
                if (numOfHard >= 2) {
                    break;
                }
            }
        }

        return FinalListIds;
    }

    /**
     * Question-object form of getReyadQuestionsIds, with the same caps and order.
     */
    public List<Question> getReyadQuestions(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                numOfEasy++;
                FinalList.add(mylsit.get(i));
                if (numOfEasy >= 4) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfMedium++;
                FinalList.add(mylsit.get(i));
                if (numOfMedium >= 6) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("3")) {
                numOfHard++;
                FinalList.add(mylsit.get(i));
                if (numOfHard >= 2) {
                    break;
                }
            }
        }

        return FinalList;
    }

    /**
     * Returns up to 100 tier "1" questions. The final shuffle only reorders what the first shuffle
     * already randomized.
     */
    public List<Question> EasyChallenge(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                numOfEasy++;
                FinalList.add(mylsit.get(i));
                if (numOfEasy >= 100) {
                    break;
                }
            }
        }
        Collections.shuffle(FinalList);
        return FinalList;
    }

    /**
     * Returns up to 20 tier "1" and up to 100 tier "2" questions, shuffled together. Full pools
     * give 120, of which tier "2" makes 100.
     */
    public List<Question> MediumChallenge(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("1")) {
                numOfEasy++;
                FinalList.add(mylsit.get(i));
                if (numOfEasy >= 20) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfMedium++;
                FinalList.add(mylsit.get(i));
                if (numOfMedium >= 100) {
                    break;
                }
            }
        }
        Collections.shuffle(FinalList);
        return FinalList;
    }

    /**
     * Returns up to 20 tier "3" questions, counted in numOfEasy, and up to 100 tier "2" questions
     * counted in numOfMedium, shuffled together.
     */
    public List<Question> HardChallenge(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("3")) {
                numOfEasy++;
                FinalList.add(mylsit.get(i));
                if (numOfEasy >= 20) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfMedium++;
                FinalList.add(mylsit.get(i));
                if (numOfMedium >= 100) {
                    break;
                }
            }
        }
        Collections.shuffle(FinalList);
        return FinalList;
    }

    /**
     * Returns up to 20 tier "2" questions, counted in numOfEasy, and up to 100 tier "3" questions
     * counted in numOfMedium; numOfHard stays 0.
     */
    public List<Question> VeryHardChallenge(List<Question> Questions) {
        this.mylsit = Questions;
        Collections.shuffle(Questions);
        FinalList.clear();
        numOfEasy = numOfMedium = numOfHard = 0;

        for (int i = 0; i < mylsit.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("2")) {
                numOfEasy++;
                FinalList.add(mylsit.get(i));
                if (numOfEasy >= 20) {
                    break;
                }
            }
        }
        for (int i = 0; i < Questions.size(); i++) {
            if (mylsit.get(i).getDifficulty().equals("3")) {
                numOfMedium++;
                FinalList.add(mylsit.get(i));
                if (numOfMedium >= 100) {
                    break;
                }
            }
        }
        Collections.shuffle(FinalList);
        return FinalList;
    }

    /**
     * Always returns null; this class holds no Lifecycle.
     */
    @Override
    public Lifecycle getLifecycle() {
        return null;
    }
}
