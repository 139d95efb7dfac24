/*
 * Drives the More screen and the app's self-update under Robolectric. One test walks the centre's
 * list entries into MoreActivity's flipper pages, the feedback form and cache clearing. The other
 * two build real APKs with aapt, register them with the shadow package manager under a chosen
 * signer, and check when the app downloads, offers and installs an update. Setup gives the
 * installed package the release signature before each test, and teardown removes any APK placed in
 * the server's FTP root so it cannot leak into the next test. The helpers are meant to be used in
 * order: apk builds the file, then signedBy registers its archive info at the download path, which
 * is where the app parses what it fetched.
 */
package com.pellabex.phonerepair.views;

import static com.pellabex.phonerepair.AppTestRunner.waitFor;
import static com.pellabex.phonerepair.views.AccountJobsTest.dialogText;
import static com.pellabex.phonerepair.views.AccountJobsTest.idle;
import static com.pellabex.phonerepair.views.AccountJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import repairserver.RepairServer;

@RunWith(AppTestRunner.class)
public class MoreUpdateTest {
	// the pom's framework.res: aapt links this app's manifest against it
	private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
	// the key this app is signed with, on the device and in an update
	private static final Signature RELEASE_KEY = new Signature("3082010a0282010100c0ffee");

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; apk() writes every
	 * built package into it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	/**
	 * Only the download test copies a file here; teardown deletes it, which does nothing when the
	 * file is absent.
	 */
	private File onServer;

	@Before
	public void installedWithTheReleaseKey() {
		app = RuntimeEnvironment.getApplication();
		// Overwrites the signatures in the installed package info that the shadow package manager
		// keeps, so the app compares a downloaded archive's signer against RELEASE_KEY.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {RELEASE_KEY};
		onServer = new File(RepairServer.ftpRoot(), "updateversion/Kuaixiubao.apk");
	}

	@After
	public void noUpdateLeftOnTheServer() {
		onServer.delete();
	}

	@Test
	public void moreFromTheCentreShowsItsPagesFeedbackAndVersion() throws Exception {
		PhoneCenterActivity center = Robolectric.buildActivity(PhoneCenterActivity.class).setup().get();
		ListView customers = (ListView) ((ViewSwitcher) center.findViewById(R.id.sj_switcher)).getChildAt(0)
				.findViewById(R.id.mygome_my_customer_list);
		// Customer row 1 opens More on page 2, and row 0 further down opens it on page 1; back
		// from page 1 finishes the activity instead of flipping pages.
		customers.performItemClick(null, 1, 1);
		MoreActivity more = next(center, MoreActivity.class);
		ViewFlipper pages = (ViewFlipper) more.findViewById(R.id.rootView);
		assertEquals(2, pages.getDisplayedChild());
		assertEquals("1.0", text(more, R.id.app_version_txt));
		assertEquals("已是最新版本", text(more, R.id.version_update));
		more.findViewById(R.id.soft_intro_btn).performClick();
		assertEquals(4, pages.getDisplayedChild());
		// Back from the introduction page returns to the page More opened on rather than closing
		// the screen.
		more.onBackPressed();
		assertEquals(2, pages.getDisplayedChild());

		customers.performItemClick(null, 0, 0);
		more = next(center, MoreActivity.class);
		pages = (ViewFlipper) more.findViewById(R.id.rootView);
		assertEquals(1, pages.getDisplayedChild());
		more.onBackPressed();
		assertTrue(more.isFinishing());

		// This instance is built without the centre's intent; the feedback, success dialog and
		// cache steps below all run on it.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		pages = (ViewFlipper) more.findViewById(R.id.rootView);
		more.findViewById(R.id.yjfk_btn).performClick();
		assertEquals(3, pages.getDisplayedChild());
		assertEquals("还可以输入200字", text(more, R.id.input_numchar));
		((EditText) more.findViewById(R.id.input_yjjy_edit)).setText("很好用");
		// The counter counts down by the characters typed: 200 minus the three characters of the
		// text leaves 197.
		assertEquals("还可以输入197字", text(more, R.id.input_numchar));
		more.findViewById(R.id.sub_btn).performClick();
		// The submission completes asynchronously, so the test polls for the success dialog;
		// dismissing it must return to page 0 and empty the text box.
		waitFor(() -> "提交成功，感谢您的意见".equals(dialogText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, pages.getDisplayedChild());
		assertEquals("", text(more, R.id.input_yjjy_edit));
		more.findViewById(R.id.clear_cache_btn).performClick();
		idle();
		assertEquals("缓存已清除", dialogText());
	}

	@Test
	public void updateOnTheServerIsDownloadedOnceOfferedAndInstalled() throws Exception {
		// First launch with nothing on the server: after two seconds for the background check, no
		// APK is saved and no dialog is offered.
		Robolectric.buildActivity(HomePageActivity.class).setup();
		File download = download();
		Thread.sleep(2000);
		idle();
		assertFalse(download.exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A version code of 2 with the release signer is the combination the last test shows as a
		// new version.
		File apk = apk("--version-code", "2", "--version-name", "2.0");
		signedBy(apk, RELEASE_KEY);
		Files.copy(apk.toPath(), onServer.toPath());
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(offer).getTitle().toString());
		assertEquals("是否现在更新？", dialogText());
		// The downloaded copy must match the served APK byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(download.toPath())));
		// private to the app, as a device writes it; the installer may read it but no one else write it
		Files.setPosixFilePermissions(download.toPath(), PosixFilePermissions.fromString("rw-------"));
		// Accepting the offer must start the package installer on the downloaded file, and the
		// final assertion checks that the file is made world readable while staying writable only
		// by its owner.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("com.android.packageinstaller.PackageInstallerActivity", install.getComponent().getClassName());
		assertEquals("file " + download.getPath(), install.getScheme() + " " + install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(download.toPath())));

		// Recording the modification time lets the last check prove that More's update button
		// offers the APK already on disk without fetching it again.
		long downloaded = download.lastModified();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("有新版本", text(more, R.id.version_update));
		more.findViewById(R.id.version_update_btn).performClick();
		// Until More shows its own dialog, the latest dialog is still the first offer, so the wait
		// compares against that one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(downloaded, download.lastModified());
	}

	@Test
	public void updateIsOfferedForAnotherVersionOfThisAppWithItsSigner() throws Exception {
		// Each case writes an APK straight to the download path, skipping the server, and reads
		// the label More shows on start. Only the case with a higher version code, the same
		// package and the same signer should read 有新版本. The same-version case passes no options,
		// so its version comes from the manifest as it stands.
		String[] cases = {"same version", "other version", "other package", "other signer"};
		String[][] options = {{}, {"--version-code", "2", "--version-name", "2.0"},
				{"--version-code", "2", "--rename-manifest-package", "com.example.other"}, {"--version-code", "2"}};
		String[] shown = {"已是最新版本", "有新版本", "已是最新版本", "已是最新版本"};
		for (int i = 0; i < cases.length; i++) {
			File apk = apk(options[i]);
			// Index 3 is the other-signer case; it gets a signature that differs from RELEASE_KEY.
			signedBy(apk, i == 3 ? new Signature("3082010a0282010100beef") : RELEASE_KEY);
			// REPLACE_EXISTING is needed because each round writes over the file the previous
			// round left.
			Files.copy(apk.toPath(), download().toPath(), StandardCopyOption.REPLACE_EXISTING);
			MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			// The case name is the assertion message, so a failure reports which case broke.
			assertEquals(cases[i], shown[i], text(more, R.id.version_update));
		}
	}

	/** An APK of this app made by aapt from its manifest and resources, with the aapt options given. */
	private File apk(String... options) throws Exception {
		File apk = tmp.newFile();
		// --replace-version lets any version options override the manifest's values, and -f lets
		// aapt overwrite the empty file TemporaryFolder has already created.
		List<String> command = new ArrayList<String>(Arrays.asList("aapt", "package", "-f", "--replace-version",
				"-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-I", FRAMEWORK_RES, "-F", apk.getPath()));
		command.addAll(Arrays.asList(options));
		// A non-zero aapt exit fails the test here, not later when an empty file is parsed.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return apk;
	}

	/**
	 * Robolectric reads an APK's manifest but not its signing certificates (their readers need Android's
	 * native zip and buffer code), so the package manager is told what the APK it parses holds, signer
	 * included, for the path the app downloads it to.
	 */
	private void signedBy(File apk, Signature signer) {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
		info.signatures = new Signature[] {signer};
		// The archive info is keyed by the download path, not the built file's path, because the
		// app asks for archive info at that path; only the manifest details are taken from the
		// built APK.
		shadowOf(pm).setPackageArchiveInfo(download().getPath(), info);
	}

	private File download() {
		// The app's private AppUpdate directory, which getDir creates if it is absent.
		return new File(app.getDir("AppUpdate", 0), "Kuaixiubao.apk");
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
