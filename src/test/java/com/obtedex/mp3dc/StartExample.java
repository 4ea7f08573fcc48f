package com.obtedex.mp3dc;

import java.io.File;

import org.junit.Test;

/** The README's start: opens the file given by -Dfile from a VIEW intent and prints what the editor shows. */
public class StartExample extends EditorTestBase {
  @Test
  public void run() {
    start(new File(System.getProperty("file")));
    System.out.println("File:  " + text(R.id.textViewFile));
    System.out.println("Info1: " + text(R.id.textViewInfo1));
    System.out.println("Info2: " + text(R.id.textViewInfo2));
  }
}
