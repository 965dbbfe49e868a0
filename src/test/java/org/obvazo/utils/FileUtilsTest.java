/*
 * Covers FileUtils. Serialized object files round-trip, reading a file that does not exist gives
 * null, and the folder path depends on whether the context is attached.
 */
package org.obvazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void objectFileRoundTripsAListAndAMissingFileReadsAsNull() {
		String path = tmp.getRoot() + "/dataCache/user.boardinfo";
		assertNull(FileUtils.ReadObjectFile(path));
		// The dataCache folder does not yet exist under the temporary root, so writing creates it.
		FileUtils.WriteObjectFile(path, new ArrayList<String>(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b"), (List) FileUtils.ReadObjectFile(path));
	}

	@Test
	public void folderPathIsEmptyBeforeAttachAndTheFilesFolderAfter() {
		// An unattached ContextWrapper gives an empty path instead of failing.
		assertEquals("", FileUtils.GetFolderPath(new ContextWrapper(null)));
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getFilesDir().getAbsolutePath() + File.separator, FileUtils.GetFolderPath(context));
	}
}
