package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

/**
 * Runnable that carries two strings and an entity into the activity's startEvaluatingText body, so
 * the work can run later, for example when posted to another thread.
 */
final class TestPaperActivityLambda68 implements Runnable {
  private final TestPaperActivity activity;
  private final String firstText;
  private final String secondText;
  private final TestPaperEntity entity;

  private TestPaperActivityLambda68(TestPaperActivity activity, String firstText, String secondText,
      TestPaperEntity entity) {
    this.activity = activity;
    this.firstText = firstText;
    this.secondText = secondText;
    this.entity = entity;
  }

  public static Runnable create(TestPaperActivity activity, String firstText, String secondText,
      TestPaperEntity entity) {
    return new TestPaperActivityLambda68(activity, firstText, secondText, entity);
  }

  @Override
  public void run() {
    // Arguments pass on in capture order; swapping the two strings would compile yet change
    // behaviour.
    TestPaperActivity.startEvaluatingText(activity, firstText, secondText, entity);
  }
}
