/*
 * Flattens a nested test-paper tree into the flat list passed to the constructor, one entry per
 * displayable question or question group. The tree is a root entity whose child list holds big
 * questions, each holding descriptions, prompts, dialogues and small questions. An entry point
 * walks the big questions, picks a converter from the category and categoryFlag of a big
 * question's first child, and the converter appends entries while linking each one back to its big
 * question, descriptions, prompts or dialogue and setting isPlayer on the first of a run. Entities
 * are changed in place (titles prefixed, child lists replaced or shortened, ids rewritten,
 * categories relabelled), so running an entry point twice over the same tree repeats those edits.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.text.TextUtils;
import android.util.Log;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:数据转换器
 */
public class TPDatasAnalysisController {

    private static final String TAG = "DatasAnalysisController";

    /**
     * Root of the input tree; only its child list of big questions is read, and the entities
     * reached through it are modified during conversion.
     */
    private TestPaperEntity mBigPartL;

    /**
     * Output list owned by the caller; converters only append to it and never clear it, so entries
     * accumulate in tree order across calls.
     */
    private List<TestPaperEntity> mFinalTestPaperL;

    /**
     * Only stores the two references; nothing is converted until createBaseViewForChild or
     * createBaseViewForChildNew is called.
     */
    public TPDatasAnalysisController(TestPaperEntity bigPartL, List<TestPaperEntity> finalTestPaperL) {
        this.mBigPartL = bigPartL;
        this.mFinalTestPaperL = finalTestPaperL;
    }

    /**
     * For each big question, its first child decides how the rest is read: stitleType 3 or 2 marks
     * a description, which gets the formatted big-question title, is linked back through
     * sectionStr and is normally removed from the list; stitleType 21 also formats the title but
     * keeps the child. The entity chosen as paperE then selects the converter by category and
     * categoryFlag.
     */
    public void createBaseViewForChild() {
        if (mBigPartL != null) {
            List<TestPaperEntity> partChildL = this.mBigPartL.child;
            if (partChildL != null && partChildL.size() > 0) {
                for (int i = 0; i < partChildL.size(); i++) {
                    TestPaperEntity bigQuestionE = partChildL.get(i);

                    List<TestPaperEntity> childQuestionL = bigQuestionE.child;
                    // Set only for the stitleType 3/2 case; the 21 case formats the title but
                    // still takes its dispatch entity from descriptionE.
                    boolean isTitle = false;
                    // Placeholder used when the child list is null or empty, so paperE falls back
                    // to this blank entity instead of null and dispatch reads whatever category it
                    // holds by default.
                    TestPaperEntity descriptionE = new TestPaperEntity();
                    if (childQuestionL != null && childQuestionL.size() >= 1) {
                        descriptionE = childQuestionL.get(0);

                        if (descriptionE.stitleType == 3 || descriptionE.stitleType == 2) {
                            isTitle = true;
                            createTitle(bigQuestionE);
                            descriptionE.sectionStr = bigQuestionE;
                            // Entries flagged 174769 keep their description in the list, because
                            // the 174769 path below hands the big question to convertFor173, which
                            // takes that first child out itself.
                            if (descriptionE.categoryFlag != 174769) {
                                childQuestionL.remove(0);
                            }

                        } else if (descriptionE.stitleType == 21) {
                            createTitle(bigQuestionE);
                            descriptionE.sectionStr = bigQuestionE;
                        }
                    }
                    TestPaperEntity paperE;
                    if (isTitle) {
                        // After the description was removed the list can be empty, in which case
                        // dispatch uses the description.
                        if (childQuestionL.size() >= 1) {
                            TestPaperEntity e = childQuestionL.get(0);
                            // When the next child is a 171, 174 or 173 group, dispatch still goes
                            // by the removed description; otherwise by that child. Example:
                            // description removed, next child has category 106, so paperE is that
                            // child and the choice converter runs.
                            if (e.category == 171 || e.category == 174 || e.category == 173) {
                                paperE = descriptionE;
                            } else {
                                paperE = childQuestionL.get(0);
                            }
                        } else {
                            paperE = descriptionE;
                        }

                    } else {
                        paperE = descriptionE;
                    }

                    // A null first child reached through the lookup above is skipped rather than
                    // dispatched.
                    if (paperE == null) continue;

                    if (paperE.category == 106) {//选择题
                        // The list passed here no longer contains the description when it was
                        // stitleType 3 or 2.
                        convertChoiceQuestionsDatasFor106(paperE, childQuestionL, descriptionE);
                    } else if (paperE.category == 160) {//口语朗读
                        // Read-aloud groups flagged 1607691 go through the category grouping path
                        // instead of the plain prompt/question pairing.
                        if (paperE.categoryFlag == 1607691) {
                            convertFor173With174(bigQuestionE, descriptionE, childQuestionL);
                        } else {
                            convertReadAloudQuestionsDatasFor160(childQuestionL, descriptionE);
                        }
                    } else if (paperE.category == 161) {//情景问答
                        convertFor161(bigQuestionE, childQuestionL);
                    } else if (paperE.category == 162) {//口头表达
                        convertOralExpressionQuestionsDatasFor162(paperE, childQuestionL, descriptionE);
                    } else if (paperE.category == 171) {
                        // These two flags mark 171 groups that mix categories, so they are split
                        // by category first.
                        if (paperE.categoryFlag == 171020 || paperE.categoryFlag == 171755) {
                            convertFor173With174(bigQuestionE, paperE, childQuestionL);
                        } else {
                            convertFor171(bigQuestionE, paperE, childQuestionL);
                        }
                    } else if (paperE.category == 174) {
                        if (paperE.categoryFlag == 174769) {
                            // The big question itself is relabelled as a stitleType 21, category
                            // 174, flag 174769 group and wrapped in a one-element list, so
                            // convertFor173 emits it as a single entry whose first inner child
                            // (the description kept above) becomes the emitted entity.
                            List<TestPaperEntity> data = new ArrayList<>();
                            bigQuestionE.stitleType = 21;
                            bigQuestionE.categoryFlag = 174769;
                            bigQuestionE.category = 174;
                            data.add(bigQuestionE);
                            convertFor173(bigQuestionE, paperE, data);
                        } else {
                            convertFor174(bigQuestionE, paperE, childQuestionL);
                        }
                    } else if (paperE.category == 173) {
                        convertFor173With174(bigQuestionE, paperE, childQuestionL);
                    }
                }
            }
            // Logs the whole accumulated output after all big questions are processed.
            Log.w(TAG, "size: " + mFinalTestPaperL.size() + "  content: " + mFinalTestPaperL);
        }
    }

    /**
     * 处理类型是106的（选择题）
     * 需要处理问题的标题
     */
    private void convertChoiceQuestionsDatasFor106(TestPaperEntity currentE, List<TestPaperEntity> childQuestionL, TestPaperEntity descriptionE) {
        // childQuestionL is read without a null check, so callers pass a non-null list. When the
        // dispatch entity is not a stitleType 21 group, every child is a question emitted directly
        // with its number prefixed; example: flag "3" and astring "Apple" become "3. Apple". Only
        // the first gets isPlayer.
        if (currentE.stitleType != 21) {
            for (int i = 0; i < childQuestionL.size(); i++) {
                TestPaperEntity prentE = childQuestionL.get(i);
                prentE.isPlayer = i == 0;
                prentE.description = descriptionE;
                prentE.astring = prentE.flag + ". " + prentE.astring;
                // Forced to 106 so entries taken from a mixed list are all shown as choice
                // questions.
                prentE.category = 106;
                mFinalTestPaperL.add(prentE);
                Log.w(TAG, "smallQuestionL: " + prentE.isPlayer);
            }
        } else {
            // In the stitleType 21 case each child is a group: a stitleType 3 child becomes its
            // own single child, and a stitleType 21 child keeps only its non-6 grandchildren,
            // numbered.
            TestPaperEntity smallQuestionE;
            for (int i = 0; i < childQuestionL.size(); i++) {
                smallQuestionE = childQuestionL.get(i);
                smallQuestionE.description = descriptionE;
                smallQuestionE.isPlayer = i == 0;
                List<TestPaperEntity> l = new ArrayList<>();
                if (smallQuestionE.stitleType == 3) {
                    l.add(smallQuestionE);
                } else if (smallQuestionE.stitleType == 21) {
                    List<TestPaperEntity> ssQustions = smallQuestionE.child;
                    TestPaperEntity ssEntity;
                    // Starts null, so questions before the first stitleType 6 passage get a null
                    // description; each later 6 entry replaces it for the questions that follow
                    // it.
                    TestPaperEntity tp6E = null;
                    for (int j = 0; j < ssQustions.size(); j++) {
                        ssEntity = ssQustions.get(j);
                        if (ssEntity.stitleType == 6) {
                            tp6E = ssEntity;

                        } else {
                            ssEntity.description = tp6E;
                            ssEntity.astring = ssEntity.flag + ". " + ssEntity.astring;
                            l.add(ssEntity);
                        }
                    }
                }
                // Replaces the child list with the filtered list; a child with any other
                // stitleType ends up with an empty child list.
                smallQuestionE.child = l;
                mFinalTestPaperL.add(smallQuestionE);
            }


        }

        Log.w(TAG, "convertChoiceQuestionsDatasFor106");
    }

    /**
     * 处理类型是160的口语朗读
     */
    private void convertReadAloudQuestionsDatasFor160(List<TestPaperEntity> childQuestionL, TestPaperEntity descriptionE) {
        // Collects stitleType 2 prompts and emits each stitleType 5 question with the prompts
        // attached; other stitleTypes are ignored.
        if (childQuestionL != null && childQuestionL.size() != 0) {
            List<TestPaperEntity> promptL = new ArrayList<>();
            TestPaperEntity prentEntity;
            for (int i = 0; i < childQuestionL.size(); i++) {
                prentEntity = childQuestionL.get(i);
                if (prentEntity.stitleType == 2) {
                    promptL.add(prentEntity);
                } else if (prentEntity.stitleType == 5) {
                    // The same list object is given to every question and keeps growing, so each
                    // question sees all prompts of the group, including those after it. Example:
                    // [2a, 5x, 2b, 5y] leaves both x and y with promptChilds [2a, 2b].
                    prentEntity.promptChilds = promptL;
                    prentEntity.description = descriptionE;
                    // Every read-aloud question is flagged isPlayer, unlike the choice path where
                    // only the first is.
                    prentEntity.isPlayer = true;
                    prentEntity.category = 160;
                    mFinalTestPaperL.add(prentEntity);
                }
            }
        }

    }

    /***************************************************新的数据解析代码********************************************************/

    /**
     * 数据解析
     */
    public void createBaseViewForChildNew() {
        // Alternative entry point that walks the same big questions but delegates each to
        // buildQuestion, so only category 161 groups produce output here.
        if (mBigPartL != null) {
            List<TestPaperEntity> rootChilds = this.mBigPartL.child;
            if (rootChilds != null && rootChilds.size() > 0) {
                for (int i = 0; i < rootChilds.size(); i++) {
                    TestPaperEntity bigQuestion = rootChilds.get(i);
                    buildQuestion(bigQuestion, bigQuestion.child);
                }
            }
            Log.w(TAG, "buildQuestion：" + mFinalTestPaperL);
        }
    }

    /**
     * 处理子问题
     *
     * @param bigQuestion
     * @param childQuestions
     */
    private void buildQuestion(TestPaperEntity bigQuestion, List<TestPaperEntity> childQuestions) {
        // Dispatches by the category of the first child only; 106, 160 and 162 are just logged on
        // this path and add nothing to the output.
        if (childQuestions != null && childQuestions.size() > 0) {
            TestPaperEntity childQuestion = childQuestions.get(0);
            if (childQuestion != null) {
                switch (childQuestion.category) {
                    case 106://选择题
                        Log.w(TAG, "106 -- 选择题：" + childQuestion.id);
                        break;
                    case 160://口语朗读
                        Log.w(TAG, "160 -- 口语朗读：" + childQuestion.id);
                        break;
                    case 161://情景问答
                        Log.w(TAG, "161 -- 情景问答：" + childQuestion.id);
                        convertFor161(bigQuestion, childQuestions);
                        break;
                    case 162://口头表达
                        Log.w(TAG, "162 -- 口头表达：" + childQuestion.id);
                        break;

                }
            }
        }
    }

    /**
     * 解析 161，按 categoryFlag 分别处理
     */
    private void convertFor161(TestPaperEntity bigQuestion, List<TestPaperEntity> childQuestions) {
        // Each child is handled by its categoryFlag: 0 and 1 split grandchildren into a stitleType
        // 3 description, stitleType 2 prompts and stitleType 5 questions; 161010 also picks up a
        // dialogue; any other flag is treated as a group for convertFor173.
        if (childQuestions != null && childQuestions.size() > 0) {
            for (int i = 0; i < childQuestions.size(); i++) {
                TestPaperEntity surplusQuestions = childQuestions.get(i);
                if (surplusQuestions != null) {
                    int categoryFlag = surplusQuestions.categoryFlag;
                    if (categoryFlag == 0) {
                        TestPaperEntity bigQuestionDes = null;
                        List<TestPaperEntity> questions = new ArrayList<>();
                        List<TestPaperEntity> questionDes = new ArrayList<>();
                        List<TestPaperEntity> secChildQues = surplusQuestions.child;
                        if (secChildQues != null && secChildQues.size() > 0) {
                            for (int j = 0; j < secChildQues.size(); j++) {
                                TestPaperEntity secChildQue = secChildQues.get(j);
                                if (secChildQue != null) {
                                    // Separate ifs rather than else-if, but an entity has one
                                    // stitleType so at most one matches; with several stitleType 3
                                    // entries the last one wins.
                                    if (secChildQue.stitleType == 3) {
                                        bigQuestionDes = secChildQue;
                                    }
                                    if (secChildQue.stitleType == 2) {
                                        questionDes.add(secChildQue);
                                    }
                                    if (secChildQue.stitleType == 5) {
                                        questions.add(secChildQue);
                                    }
                                }
                            }
                        }

                        // Every question of the group shares the same prompt list and description;
                        // only the first of the group gets isPlayer.
                        if (questions.size() > 0) {
                            for (int j = 0; j < questions.size(); j++) {
                                TestPaperEntity question = questions.get(j);
                                if (question != null) {
                                    question.bigQuestion = bigQuestion;
                                    question.bigQuestionDes = bigQuestionDes;
                                    question.questionDesFor161 = questionDes;
                                    question.isPlayer = j == 0;
                                }
                                mFinalTestPaperL.add(question);
                                Log.w(TAG, "question: " + question);
                            }
                        }
                    } else if (categoryFlag == 1) {
                        TestPaperEntity bigQuestionDes = null;
                        List<TestPaperEntity> questions = new ArrayList<>();
                        List<TestPaperEntity> questionDes = new ArrayList<>();
                        List<TestPaperEntity> secChildQues = surplusQuestions.child;
                        if (secChildQues != null && secChildQues.size() > 0) {
                            for (int j = 0; j < secChildQues.size(); j++) {
                                TestPaperEntity secChildQue = secChildQues.get(j);
                                if (secChildQue != null) {
                                    if (secChildQue.stitleType == 3) {
                                        // For flag 1, each stitleType 3 description also produces
                                        // a synthetic header entry, added during this first loop,
                                        // so headers always precede the group's questions in the
                                        // output.
                                        bigQuestionDes = secChildQue;
                                        TestPaperEntity questionEntity = new TestPaperEntity();
                                        questionEntity.bigQuestion = bigQuestion;
                                        questionEntity.bigQuestionDes = bigQuestionDes;
                                        questionEntity.categoryFlag = surplusQuestions.categoryFlag;
                                        questionEntity.category = 161;
                                        // The header is flagged isPlayer as well, so a flag-1
                                        // group yields two isPlayer entries: the header and its
                                        // first question.
                                        questionEntity.isPlayer = true;
                                        mFinalTestPaperL.add(questionEntity);
                                    }
                                    if (secChildQue.stitleType == 2) {
                                        questionDes.add(secChildQue);
                                    }
                                    if (secChildQue.stitleType == 5) {
                                        questions.add(secChildQue);
                                    }
                                }
                            }
                        }

                        if (questions.size() > 0) {
                            for (int j = 0; j < questions.size(); j++) {
                                TestPaperEntity question = questions.get(j);
                                if (question != null) {
                                    question.bigQuestion = bigQuestion;
                                    question.bigQuestionDes = bigQuestionDes;
                                    question.questionDesFor161 = questionDes;
                                    question.isPlayer = j == 0;
                                }
                                mFinalTestPaperL.add(question);
                                Log.w(TAG, "question: " + question);
                            }
                        }
                    } else if (categoryFlag == 161010) {
                        TestPaperEntity bigQuestionDes = null;
                        if (surplusQuestions.stitleType == 21) {
                            // For 161010 the group entity itself serves as the big-question
                            // description, but only when it is a stitleType 21 group; otherwise it
                            // stays null.
                            bigQuestionDes = surplusQuestions;
                        }
                        List<TestPaperEntity> questions = new ArrayList<>();
                        List<TestPaperEntity> questionDes = new ArrayList<>();
                        TestPaperEntity description = null;
                        TestPaperEntity dialogue = null;
                        List<TestPaperEntity> secChildQues = surplusQuestions.child;
                        if (secChildQues != null && secChildQues.size() > 0) {
                            for (int j = 0; j < secChildQues.size(); j++) {
                                TestPaperEntity secChildQue = secChildQues.get(j);
                                if (secChildQue != null) {
                                    // Descriptions of stitleType 3 or 2 and stitleType 6 dialogues
                                    // are single values, so with repeats the last one wins.
                                    if (secChildQue.stitleType == 3 || secChildQue.stitleType == 2) {
                                        description = secChildQue;
                                    }
                                    if (secChildQue.stitleType == 6) {
                                        dialogue = secChildQue;
                                    }
                                    if (secChildQue.stitleType == 5) {
                                        questions.add(secChildQue);
                                    }
                                }
                            }
                        }

                        if (questions.size() > 0) {
                            for (int j = 0; j < questions.size(); j++) {
                                TestPaperEntity question = questions.get(j);
                                if (question != null) {
                                    question.bigQuestion = bigQuestion;
                                    question.bigQuestionDes = bigQuestionDes;
                                    // questionDes is not filled in this branch, so these questions
                                    // receive an empty prompt list.
                                    question.questionDesFor161 = questionDes;
                                    question.dialogueFor171 = dialogue;
                                    question.description = description;
                                    question.isPlayer = j == 0;
                                }
                                mFinalTestPaperL.add(question);
                                Log.w(TAG, "question: " + question);
                            }
                        }
                    } else {
                        // Unknown flags are wrapped in a one-element list so convertFor173 emits
                        // the child as its own group, with no big-question description.
                        List<TestPaperEntity> ques = new ArrayList<>();
                        ques.add(surplusQuestions);
                        convertFor173(bigQuestion, null, ques);
                    }
                }

            }
        }
    }

    /**
     * 解析 171
     */
    private void convertFor171(TestPaperEntity bigQuestion, TestPaperEntity bigQuestionDes, List<TestPaperEntity> childQuestions) {
        // Only stitleType 21 children are emitted; each keeps its stitleType 5 grandchildren as
        // questionFor171 and its last stitleType 6 grandchild as the dialogue.
        if (childQuestions != null && childQuestions.size() > 0) {
            for (int i = 0; i < childQuestions.size(); i++) {
                TestPaperEntity questions = childQuestions.get(i);
                if (questions.stitleType == 21) {
                    List<TestPaperEntity> secQuestions = questions.child;
                    TestPaperEntity dialogue = null;
                    List<TestPaperEntity> question = new ArrayList<>();
                    // secQuestions is read without a null check, so each stitleType 21 child is
                    // expected to have a child list.
                    for (int j = 0; j < secQuestions.size(); j++) {
                        TestPaperEntity secQuestion = secQuestions.get(j);
                        if (secQuestion.stitleType == 6) {
                            dialogue = secQuestion;
                        } else if (secQuestion.stitleType == 5) {
                            question.add(secQuestion);
                        }
                    }

                    questions.bigQuestion = bigQuestion;
                    questions.bigQuestionDes = bigQuestionDes;
                    questions.questionFor171 = question;
                    questions.dialogueFor171 = dialogue;
                    // Uses the index in the full child list, so isPlayer is set only when the very
                    // first child is itself a stitleType 21 group.
                    questions.isPlayer = i == 0;
                    mFinalTestPaperL.add(questions);
                }
            }
        }
    }

    /**
     * Same grouping as convertFor171, but also collects stitleType 2 prompts and counts only
     * stitleType 21 groups, so isPlayer lands on the first group even when other children precede
     * it.
     */
    private void convertFor171_020(TestPaperEntity bigQuestion, TestPaperEntity bigQuestionDes, List<TestPaperEntity> childQuestions) {
        if (childQuestions != null && childQuestions.size() > 0) {
            int questionIndex = 0;
            for (int i = 0; i < childQuestions.size(); i++) {
                TestPaperEntity questions = childQuestions.get(i);
                if (questions.stitleType == 21) {
                    questionIndex += 1;
                    List<TestPaperEntity> secQuestions = questions.child;
                    TestPaperEntity dialogue = null;
                    List<TestPaperEntity> question = new ArrayList<>();
                    List<TestPaperEntity> questionDes = new ArrayList<>();
                    for (int j = 0; j < secQuestions.size(); j++) {
                        TestPaperEntity secQuestion = secQuestions.get(j);
                        if (secQuestion.stitleType == 2) {
                            // Prompt flags follow position: in the first group both the prompt at
                            // index 0 and the one at index 1 are flagged; in later groups only
                            // index 1. Example: two groups of [2, 2, 5] flag three prompts in
                            // total.
                            if (questionIndex == 1 && j == 0) {
                                secQuestion.isPlayer = true;
                            }
                            if (j == 1) {
                                secQuestion.isPlayer = true;
                            }

                            questionDes.add(secQuestion);
                        } else if (secQuestion.stitleType == 6) {
                            dialogue = secQuestion;
                        } else if (secQuestion.stitleType == 5) {
                            question.add(secQuestion);
                        }
                    }

                    questions.bigQuestion = bigQuestion;
                    questions.bigQuestionDes = bigQuestionDes;
                    questions.questionFor171 = question;
                    questions.dialogueFor171 = dialogue;
                    questions.questionDesFor161 = questionDes;
                    questions.isPlayer = questionIndex == 1;
                    mFinalTestPaperL.add(questions);
                }
            }
        }
    }

    /**
     * 按 category 将小题分组，再逐组交给 convertFor173 处理
     */
    private void convertFor173With174(TestPaperEntity bigQuestion, TestPaperEntity bigQuestionDes, List<TestPaperEntity> childQuestions) {
        // Splits the children by category, keeping input order inside each bucket, then emits the
        // buckets in the fixed order 173, 174, 171, 161, 1607691, 1600. Example: [174 A, 173 B]
        // yields B before A. Children of any other category are dropped.
        if (childQuestions != null && childQuestions.size() > 0) {
            List<TestPaperEntity> questions173 = new ArrayList<>();
            List<TestPaperEntity> questions174 = new ArrayList<>();
            List<TestPaperEntity> questions171 = new ArrayList<>();
            List<TestPaperEntity> questions161 = new ArrayList<>();
            List<TestPaperEntity> questions1600 = new ArrayList<>();
            List<TestPaperEntity> questions1607691 = new ArrayList<>();

            for (int i = 0; i < childQuestions.size(); i++) {
                TestPaperEntity question = childQuestions.get(i);
                if (question != null) {
                    if (question.category == 173) {
                        questions173.add(question);
                    } else if (question.category == 174) {
                        // Marks 174 groups so convertFor173 leaves their own bigQuestion link
                        // untouched; 174769 groups are left unmarked and get the passed big
                        // question.
                        if (question.categoryFlag != 174769) {
                            question.addViewFlag = true;
                        }
                        questions174.add(question);

                    } else if (question.category == 171) {
                        questions171.add(question);
                    } else if (question.category == 161) {//情景问答
                        questions161.add(question);
                    } else if (question.category == 160) {//口语朗读
                        if (question.categoryFlag == 1607691) {
                            questions1607691.add(question);
                        } else {
                            // Rewrites the flag on the entity itself, so the 1600 value stays
                            // visible to later readers of that entity.
                            question.categoryFlag = 1600;
                            questions1600.add(question);
                        }
                    }
                }
            }

            // Each call restarts its index at 0, so the first entry of every non-empty bucket gets
            // isPlayer.
            convertFor173(bigQuestion, bigQuestionDes, questions173);
            convertFor173(bigQuestion, bigQuestionDes, questions174);
            convertFor173(bigQuestion, bigQuestionDes, questions171);
            convertFor173(bigQuestion, bigQuestionDes, questions161);
            convertFor173(bigQuestion, bigQuestionDes, questions1607691);
            convertFor173(bigQuestion, bigQuestionDes, questions1600);
        }
    }

    /**
     * 将当前大题的所有小题处理
     */
    private void convertFor173(TestPaperEntity bigQuestion, TestPaperEntity bigQuestionDes, List<TestPaperEntity> childQuestions) {
        // Emits one entry per stitleType 21 group, collecting its inner children into
        // questionFor173; entries with any other stitleType are skipped.
        if (childQuestions != null && childQuestions.size() > 0) {
            for (int i = 0; i < childQuestions.size(); i++) {
                TestPaperEntity question = childQuestions.get(i);

                if (question != null) {

                    List<TestPaperEntity> questions = new ArrayList<>();

                    if (question.stitleType == 21) {
                        // A 173 group lists itself first in its own questionFor173, ahead of its
                        // inner children.
                        if (question.category == 173) {
                            questions.add(question);
                        }
                        List<TestPaperEntity> questionInners = question.child;
                        if (questionInners != null && questionInners.size() > 0) {
                            // For a 174769 group the first inner child replaces the group as the
                            // emitted entity and is removed from the group's child list, so
                            // questionFor173 holds only the remaining children; from here on the
                            // checks below read that inner child's flags and category.
                            if (question.categoryFlag == 174769) {
                                question = questionInners.get(0);
                                questionInners.remove(0);
                            }
                        }

                        for (int x = 0; questionInners != null && x < questionInners.size(); x++) {
                            TestPaperEntity questionInner = questionInners.get(x);
                            if (questionInner != null) {
                                // An inner child flagged 174769 with stitleType 5 lends its id to
                                // the emitted entity; with several, the last one's id is kept.
                                if (questionInner.categoryFlag == 174769) {
                                    if (questionInner.stitleType == 5) {
                                        question.id = questionInner.id;
                                    }
                                }
                            }
                            questions.add(questionInner);
                        }

                        // Entities marked by convertFor173With174 keep their existing bigQuestion
                        // link; others get the passed big question, and only 173 groups also get
                        // the passed description.
                        if (!question.addViewFlag) {
                            question.bigQuestion = bigQuestion;
                            if (question.category == 173) {
                                question.bigQuestionDes = bigQuestionDes;
                            }
                        }

                        // Every non-173 entry points bigQuestionDes at itself, overriding any
                        // value set above.
                        if (question.category != 173) {
                            question.bigQuestionDes = question;
                        }

                        question.questionFor173 = questions;
                        // isPlayer follows the index in the passed list, so single-element calls
                        // always set it.
                        question.isPlayer = i == 0;
                        mFinalTestPaperL.add(question);
                    }
                }
            }
        }

    }

    /**
     * Prefixes the big question's title with its flag and, for a positive score, appends the
     * score. Example: flag "1", astring "Listening", score "10" gives "1 Listening (计10分)". A null
     * or empty score takes the short form; a non-numeric score makes Double.parseDouble throw
     * NumberFormatException. The title is rewritten in place, so each call adds another prefix.
     */
    private void createTitle(TestPaperEntity bigQuestion) {
        if (bigQuestion != null) {
            if (TextUtils.isEmpty(bigQuestion.score) || Double.parseDouble(bigQuestion.score) <= 0) {
                bigQuestion.astring = bigQuestion.flag + " " + bigQuestion.astring;
            } else {
                bigQuestion.astring = bigQuestion.flag + " " + bigQuestion.astring + " (计" + bigQuestion.score + "分)";
            }
        }
    }

    /**
     * 解析 174
     */
    private void convertFor174(TestPaperEntity bigQuestion, TestPaperEntity bigQuestionDes, List<TestPaperEntity> childQuestions) {
        // The first child and any child flagged 161020 are emitted as single groups through
        // convertFor173; every other child is read as a description followed by questions grouped
        // into consecutive runs of equal pageFlag.
        if (childQuestions != null && childQuestions.size() > 0) {
            for (int i = 0; i < childQuestions.size(); i++) {
                TestPaperEntity partQuestions = childQuestions.get(i);

                if (i == 0) {
                    List<TestPaperEntity> ques = new ArrayList<>();
                    ques.add(partQuestions);
                    convertFor173(bigQuestion, bigQuestionDes, ques);
                } else if (partQuestions.categoryFlag == 161020) {
                    List<TestPaperEntity> ques = new ArrayList<>();
                    ques.add(partQuestions);
                    convertFor173(bigQuestion, bigQuestionDes, ques);
                } else {
                    TestPaperEntity bigQuestionDes2 = null;
                    TestPaperEntity question;
                    // Starts at -1 so the first question after the description always opens a run,
                    // unless its own pageFlag is -1, in which case parentQuestion is still null
                    // and the entry is skipped.
                    int pageFlag = -1;
                    TestPaperEntity parentQuestion = null;
                    List<TestPaperEntity> questions = partQuestions.child;
                    if (questions != null && questions.size() > 0) {
                        for (int j = 0; j < questions.size(); j++) {
                            question = questions.get(j);
                            if (j == 0) {
                                // The first grandchild is only the shared second-level description
                                // and is not emitted itself.
                                bigQuestionDes2 = question;
                            } else {
                                // A change of pageFlag opens a new run whose first question is
                                // emitted as the parent; only the run opened at index 1 gets
                                // isPlayer.
                                if (question.pageFlag != pageFlag) {
                                    parentQuestion = question;
                                    pageFlag = question.pageFlag;
                                    parentQuestion.bigQuestion = bigQuestion;
                                    parentQuestion.bigQuestionDes = partQuestions;
                                    parentQuestion.bigQuestionDes2 = bigQuestionDes2;
                                    parentQuestion.isPlayer = j == 1;
                                    parentQuestion.category = 174;
                                    Log.w("Torment_9482", "parentQuestion: " + parentQuestion.id);
                                    mFinalTestPaperL.add(parentQuestion);
                                } else {
                                    if (parentQuestion != null) {
                                        // A later question in the same run is attached to the
                                        // parent: the parent takes its id and the attached
                                        // question's id gets "90" appended. Example: parent "a"
                                        // and follower "b" on the same page become parent "b" and
                                        // follower "b90". With three or more in a run only the
                                        // last stays attached.
                                        parentQuestion.id = question.id;
                                        question.id = question.id + "90";
                                        parentQuestion.questionFor174 = question;
                                        Log.w("torment_9996", "parentQuestion: " + parentQuestion.id);
                                        Log.w("torment_9996", "question: " + question.id);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same prompt/question pairing as the flag-0 branch of convertFor161, except the group entity
     * is the default big-question description until a stitleType 3 grandchild replaces it.
     */
    private void converFor161with171(TestPaperEntity bigQuestion, TestPaperEntity surplusQuestions) {
        List<TestPaperEntity> questions = new ArrayList<>();
        List<TestPaperEntity> questionDes = new ArrayList<>();
        TestPaperEntity bigQuestionDes = surplusQuestions;
        List<TestPaperEntity> secChildQues = surplusQuestions.child;
        if (secChildQues != null && secChildQues.size() > 0) {
            for (int j = 0; j < secChildQues.size(); j++) {
                TestPaperEntity secChildQue = secChildQues.get(j);
                if (secChildQue != null) {
                    if (secChildQue.stitleType == 3) {
                        bigQuestionDes = secChildQue;
                    }
                    if (secChildQue.stitleType == 2) {
                        // Only a prompt at index 0 of the grandchildren is flagged isPlayer;
                        // prompts further in are cleared.
                        secChildQue.isPlayer = j == 0;
                        questionDes.add(secChildQue);
                    }
                    if (secChildQue.stitleType == 5) {
                        questions.add(secChildQue);
                    }
                }
            }
        }

        if (questions.size() > 0) {
            for (int j = 0; j < questions.size(); j++) {
                TestPaperEntity question = questions.get(j);
                if (question != null) {
                    question.bigQuestion = bigQuestion;
                    question.bigQuestionDes = bigQuestionDes;
                    question.questionDesFor161 = questionDes;
                    question.isPlayer = j == 0;
                }
                mFinalTestPaperL.add(question);
                Log.w(TAG, "question: " + question);
            }
        }
    }


    /**
     * 处理类型是162的口头表达
     */
    private void convertOralExpressionQuestionsDatasFor162(TestPaperEntity currentEntity, List<TestPaperEntity> childQuestions, TestPaperEntity descriptionEntity) {
        // childQuestions is read without a null check. Uses the same pairing as the read-aloud
        // converter: all stitleType 2 prompts go into one shared growing list, and each stitleType
        // 5 question is emitted with it.
        List<TestPaperEntity> promptL = new ArrayList<>();
        TestPaperEntity prentEntity;
        for (int i = 0; i < childQuestions.size(); i++) {
            prentEntity = childQuestions.get(i);
            if (prentEntity.stitleType == 2) {
                promptL.add(prentEntity);
            } else if (prentEntity.stitleType == 5) {
                prentEntity.promptChilds = promptL;
                prentEntity.description = descriptionEntity;
                prentEntity.isPlayer = true;
                // Questions emitted here are relabelled category 160, the same value the
                // read-aloud converter sets, so later readers of category cannot tell the two
                // apart.
                prentEntity.category = 160;
                mFinalTestPaperL.add(prentEntity);
            }
        }
        Log.w(TAG, "convertOralExpressionQuestionsDatasFor162");
    }
}
