package io.norvaza.build.kae;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * kotlin-android-extensions 1.9.22's own registrar first reports "no longer supported" as a compiler
 * error. This one registers only the view synthetics (kotlinx.android.synthetic.*), as that registrar
 * does after the report.
 */
public final class ViewsOnlyRegistrar implements ComponentRegistrar {
  @Override
  public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
    boolean experimental =
        "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
    AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
  }
}
