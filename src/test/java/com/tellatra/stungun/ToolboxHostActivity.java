package com.tellatra.stungun;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stands in for the host app (the toolbox), another program that runs the screen inside its own
 * activity. It does a host's part and no more: it unpacks the plug-in's images and sound under
 * getFilesDir()/stungun/res, hands itself to StungunActivity and forwards its resume and pause.
 */
public class ToolboxHostActivity extends Activity {
	private StungunActivity mPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unpack("drawable-xhdpi");
		unpack("raw");
		mPlugin = new StungunActivity();
		mPlugin.setActivity(this);
		Bundle bundle = new Bundle();
		bundle.putBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, true);
		mPlugin.onCreate(bundle);
	}

	StungunActivity getPlugin() {
		return mPlugin;
	}

	private void unpack(String folder) {
		File target = new File(getFilesDir(), "stungun/res/" + folder);
		target.mkdirs();
		try {
			for (File file : new File("src/main/res", folder).listFiles())
				Files.copy(file.toPath(), new File(target, file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlugin.onResume();
	}

	@Override
	protected void onPause() {
		mPlugin.onPause();
		super.onPause();
	}
}
