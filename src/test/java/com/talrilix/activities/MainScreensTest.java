package com.talrilix.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talrilix.AppRun;
import com.talrilix.utils.UniRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainScreensTest {

    @Test
    public void pickingABranchOpensTheOldMainScreen() {
        Activity main = AppRun.openMain(false);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("1", UniRequest.branch.getC());
    }

    @Test
    public void pickingABranchOpensTheNewMainScreen() {
        Activity main = AppRun.openMain(true);
        assertEquals(MasterActivity.class, main.getClass());
    }
}
