/*
 * Inflates each listed generated view binding through its static inflate(LayoutInflater), called
 * by reflection, and asserts that each one yields a root view.
 */
package com.baijiayun.liveuibase;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.baijiayun.liveuibase.databinding.*;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live room's base layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUiBaseTest {
    @Test
    public void eachBindingInflatesItsLayout() throws Exception {
        // The inflater wraps the application in the MaterialComponents light theme, and every
        // layout below is inflated against that theme.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light));
        for (Class<?> binding : new Class<?>[]{BjyBaseLayoutSettingRoomControlBinding.class,
                BjyBaseReportDialogBinding.class,
                BjyBaseReportItemBinding.class,
                BjyBaseViewFloatingBinding.class,
                FragmentLayoutWhiteStudyReportDetailBinding.class,
                UibaseAnswererLayoutOptionsBinding.class,
                UibaseAnswererWindowAnsweringBinding.class,
                UibaseAnswererWindowBinding.class,
                UibaseAnswererWindowDetailBinding.class,
                UibaseAnswererWindowQuestionBinding.class,
                UibaseAnswererWindowStudentBinding.class,
                UibaseBaseDialogLayoutBinding.class,
                UibaseCoursewareFileItemLayoutBinding.class,
                UibaseWindowBonusPointsBinding.class,
                UibaseWindowCommonLayoutBinding.class,
                UibaseWindowCommonTitleLayoutBinding.class,
                UibaseWindowDrawTextSettingBinding.class,
                UibaseWindowRedPacketPublishLayoutBinding.class,
                UibaseWindowResponderBinding.class}) {
            // Called on a null receiver, as the method is static; a missing method or an exception
            // while inflating fails the test.
            ViewBinding bound = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            // The binding's simple name is the failure message.
            assertNotNull(binding.getSimpleName(), bound.getRoot());
        }
    }
}
