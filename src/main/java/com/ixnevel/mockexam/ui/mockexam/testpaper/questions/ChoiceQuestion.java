package com.ixnevel.mockexam.ui.mockexam.testpaper.questions;

/**
 * 选择题
 */
public class ChoiceQuestion {
}
