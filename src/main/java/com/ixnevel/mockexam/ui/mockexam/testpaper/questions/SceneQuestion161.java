package com.ixnevel.mockexam.ui.mockexam.testpaper.questions;

/**
 * 情景题
 */

public class SceneQuestion161 {
}
