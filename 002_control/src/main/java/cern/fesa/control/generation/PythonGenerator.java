/*
 * Runs an external Python script as a file generator and reports which files it produced. Every
 * generate overload funnels into the five-argument one. That one optionally checks an XPath
 * condition against a document to decide whether to run the script. It then has run build a
 * command line from the constructor's fixed settings plus the per-call parameters and
 * associations, and launch it in the script's folder. Afterwards the output file name, with its
 * parameters substituted, is used as a regular expression to pick the produced files out of the
 * generation folder.
 */
package cern.fesa.control.generation;

import cern.fesa.control.configuration.ConfigurationManager;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.process.ProcessUtils;
import cern.fesa.utils.service.ServiceLocator;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XNodeSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class PythonGenerator implements Generator {

	private static final Logger LOGGER = LoggerFactory.getLogger(PythonGenerator.class);
	/**
	 * Resolved once when the class loads and shared by all instances; run reads the custom
	 * interpreter path from it on every call.
	 */
	private static final ConfigurationManager CONFIG_MANAGER = (ConfigurationManager) ServiceLocator.getService(ConfigurationManager.class);

	private final File generator;
	private final String outputFileName;
	private final List<String> controllers;
	private final boolean overwrite;
	private final String condition;
	/**
	 * Each name becomes "-p name=value" with the value looked up in the per-call map; a name
	 * missing from the map is appended as the text "null".
	 */
	private final List<String> parameterNames;
	private final String context;

	@Override
	public String getOutputFileName() {
		return outputFileName;
	}
	
	public PythonGenerator(File generator, String outputFileName, List<String> controllers,
			boolean overwrite, String condition, List<String> parameterNames,
			String context) {
		this.generator = generator;
		this.outputFileName = outputFileName;
		this.controllers = controllers;
		this.overwrite = overwrite;
		this.condition = condition;
		this.parameterNames = parameterNames;
		this.context = context;
	}

	@Override
	public List<File> generate(File designFile, File genFolder,
			Map<String, String> parametersValues) throws FesaException {
		// A null document skips the condition check, so the script always runs.
		return generate(designFile, genFolder, parametersValues, null, Collections.<String> emptyList());
	}

	@Override
	public List<File> generate(File designFile, File genFolder,
			Map<String, String> parametersValues, Node docToCheck)
			throws FesaException {
		return generate(designFile, genFolder, parametersValues, docToCheck, Collections.<String> emptyList());

	}

	@Override
	public List<File> generate(File designFile, File genFolder,
			Map<String, String> parametersValues, List<String> associations)
			throws FesaException {
		return generate(designFile, genFolder, parametersValues, null, associations);
	}

	@Override
	public List<File> generate(File designFile, File genFolder,
			Map<String, String> parametersValues, Node docToCheck, List<String> associations)
			throws FesaException {
		String tempRegEx= null;
		if(outputFileName!=null){
			// Placeholders in the configured name are filled from the per-call values; the result
			// is used later as a regular expression, not a literal name.
			tempRegEx = StringUtils.replaceParameters(outputFileName,parametersValues);
		}
		// The anonymous FileFilter below can only capture a final local, hence this copy.
		final String outFileRegEx =tempRegEx;
		if (outFileRegEx != null) {
			LOGGER.debug("Generating file {} using python script {}",
					outFileRegEx, generator.getAbsolutePath());
		} else {
			LOGGER.debug("Generating files using python script {}",
					generator.getAbsolutePath());
		}
		
		try {
			// A condition without a document, or a document without a condition, both fall through
			// to an unconditional run.
			if(docToCheck != null && condition != null){
				XNodeSet r = (XNodeSet) XPathAPI.eval(docToCheck, condition);
				// The condition matches when the XPath yields at least one node; with zero nodes
				// the script is skipped, but matching files already in the folder are still
				// returned below.
				if(r.nodelist().getLength() != 0){
					/* Condition matched: generate */
					run(designFile, genFolder, parametersValues, associations);
				}
			} else {
				/* No condition to check: always generate */
				run(designFile, genFolder, parametersValues, associations);				
			}
		} catch (Exception e) {
			// Any failure, including a non-node-set XPath result or a process error, is wrapped
			// with an empty message, so the cause carries the details.
			throw new FesaException("" , e);
		}

		if(outputFileName == null){
			return Collections.emptyList();
		}
		
		File[] files = genFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {				
				// String.matches needs the whole name to match: "Foo.*\.h" accepts "FooDevice.h"
				// but not "xFoo.h".
				return pathname.getName().matches(outFileRegEx);
			}
		});
		
		// listFiles returns null when the folder is not a directory or cannot be read.
		if (files != null) {
			return Arrays.asList(files);
		}
		return Collections.emptyList();
	}

	private void run(File designFile, File genFolder,
			Map<String, String> parametersValues, List<String> associations)
			throws IOException, InterruptedException {
		String python = "python";
		Map<String, String> environment = null;
		
		try {
			String customPython = CONFIG_MANAGER.getCustomPythonExecutable();
			// Any problem here, a missing or non-executable file or an exception from the
			// configuration lookup, leaves the plain "python" command in place.
			if (customPython != null && !customPython.isEmpty()) {
				File pythonExecutable = new File(customPython);
				if (pythonExecutable.exists() && pythonExecutable.canExecute()) {
					python = customPython;
					environment = new HashMap<>(System.getenv());
					// the custom executable runs without the inherited PYTHONPATH
					environment.remove("PYTHONPATH");
				} else {
					LOGGER.warn("Cannot use custom python executable " + customPython
							+ " (not found or not executable)");
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Error getting custom python executable, will use default one instead.");
		}
		
		// Argument order: script, optional --overwrite, design file, output folder, controllers,
		// -p pairs, -a associations, then --context; for example "python /g/gen.py --overwrite
		// /d/A.design /out c1 -p v=1".
		StringBuilder cmd = new StringBuilder(python + " "
				+ generator.getAbsolutePath());
		if (overwrite) {
			cmd.append(" --overwrite");
		}
		cmd.append(" " + designFile.getAbsolutePath());// first parameter: input
														// file
		cmd.append(" " + genFolder.getAbsolutePath());// second parameter: output
														// folder
		for (String controller : controllers) {
			cmd.append(" " + controller);// next parameters: controllers
		}
		for (String parameterName : parameterNames) {
			cmd.append(" -p " + parameterName + "="
					+ parametersValues.get(parameterName));// named parameters
		}
		for (String association : associations) {
			cmd.append(" -a " + association);// associations
		}

		if (context != null) {
			cmd.append(" --context " + context);
		}

		// The script runs with its own folder as working directory, so relative paths inside it
		// resolve there.
		ProcessUtils.launchProcessWithEnvironment(cmd.toString(), environment, generator.getParentFile());
	}

}
