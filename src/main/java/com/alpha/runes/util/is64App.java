/*
 * Works out whether the device CPU is 64-bit by checking three sources in turn and stopping at the
 * first that says yes: the 64-bit ABI list system property, the first line of /proc/cpuinfo, and
 * the ELF class byte of the system libc. getArchType reports which check succeeded as a string
 * code, or "32" when none does. System properties are read by reflection on
 * android.os.SystemProperties. The file checks read only a few bytes, and any error is treated as
 * "not 64-bit", never thrown. Every log call is gated by a private static flag that starts false.
 */
package com.alpha.runes.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class is64App {
	/**
	 * System property holding the 64-bit ABI list; getArchType treats any non-empty value as proof
	 * of a 64-bit device.
	 */
	private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";

	private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";

	private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";

	private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";

	/**
	 * Return codes of getArchType: "64" comes from the property, "641" from /proc/cpuinfo, "642"
	 * from libc, so a caller comparing only against "64" misses the other two 64-bit results.
	 */
	public static final String CPU_ARCHITECTURE_TYPE_32 = "32";

	public static final String CPU_ARCHITECTURE_TYPE_64 = "64";

	public static final String CPU_ARCHITECTURE_TYPE_641 = "641";

	public static final String CPU_ARCHITECTURE_TYPE_642 = "642";

	/**
	 * Gates every Log call in this class; while false, the checks run silently.
	 */
	private static boolean LOGENABLE = false;

	public static boolean checkIfCPUx86() {
		// The "arm" default applies only when the reflective lookup throws, and the contains test
		// makes both "x86" and "x86_64" return true.
		String cpu_abi = getSystemProperty("ro.product.cpu.abi","arm");
		if (cpu_abi.contains("x86")) {
			return true;
		}

		return false;
	}

	public static String getArchType(Context context) {
		// The checks run from cheapest to costliest and the first hit wins, so a device that sets
		// the property never reaches the file reads.
		String abilist64 = getSystemProperty(CPU_ARCHITECTURE_KEY_64,"");
		if(abilist64.length() > 0) {
			if(LOGENABLE) Log.d("---","CPU arch is 64bit");
			return CPU_ARCHITECTURE_TYPE_64;
		}

		if(isCPUInfo64()) {
			return CPU_ARCHITECTURE_TYPE_641;
		}

		if(isLibc64()) {
			return CPU_ARCHITECTURE_TYPE_642;
		}

		if(LOGENABLE) Log.d("---","return cpu DEFAULT 32bit!");

		//final default
		return CPU_ARCHITECTURE_TYPE_32;
	}

	private static String getSystemProperty(String key,String def_val) {
		String value;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", new Class<?>[] { String.class,
					String.class });
			// The call itself receives an empty default, so a missing property comes back as an
			// empty string; def_val is used only when the reflection throws, for example when the
			// class or method cannot be found.
			value = (String) (get.invoke(c, new Object[] { key, "" }));
		} catch (Exception e) {
			if(LOGENABLE)Log.d("getSystemProperty","key = " + key +  ", error = " + e.getMessage());
			value = def_val;
		}
		if(LOGENABLE)Log.d("getSystemProperty", key + " = " + value);
		return value;
	}

	public static boolean isCPUInfo64() {
		File pathProcCpuInfo = new File(PROC_CPU_INFO_PATH);

		if (pathProcCpuInfo.exists()) {
			BufferedReader bufferedReader = null;
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(pathProcCpuInfo);
				bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream), 512);
				String line = "";
				// only the first line is checked
				line = bufferedReader.readLine();
				if ((line != null) && (line.length() > 0)) {
					if (line.toLowerCase(Locale.US).contains("arch64")) {
						if(LOGENABLE)Log.d("---isCPU64", "/proc/cpuinfo contains is arch64");
						return true;
					}else{
						if(LOGENABLE)Log.d("---isCPU64", "/proc/cpuinfo is not arch64");
					}
				}

				return false;
			} catch (Throwable e) {
				if(LOGENABLE)Log.d("---isCPU64", "read /proc/cpuinfo error = " + e.toString());
				return false;
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Tries libc in the 32-bit library folder first, then in the 64-bit one. A 64-bit ELF class
	 * byte in either file returns true; missing or unreadable files are skipped.
	 */
	public static boolean isLibc64() {
		byte[] e_indent_arr = null;

		File old_libc_file = new File(SYSTEM_LIB_C_PATH);
		if (old_libc_file.exists()) {
			e_indent_arr = readELFHeaderIndentArray(old_libc_file);
			// A null array means the 16 header bytes could not all be read, so that file cannot
			// prove anything.
			if (e_indent_arr != null && e_indent_arr[EI_CLASS] == ELFCLASS64) {
				if(LOGENABLE)Log.d("---isLib64", SYSTEM_LIB_C_PATH + " is 64bit");
				return true;
			}
		}

		File new_libc_file = new File(SYSTEM_LIB_C_PATH_64);
		if (new_libc_file.exists()) {
			e_indent_arr = readELFHeaderIndentArray(new_libc_file);
			if (e_indent_arr != null && e_indent_arr[EI_CLASS] == ELFCLASS64) {
				if(LOGENABLE)Log.d("---isLib64", SYSTEM_LIB_C_PATH_64 + " is 64bit");
				return true;
			}
		}

		return false;
	}

	/**
	 * Index of the class byte in the ELF e_ident section.
	 */
	private static final int EI_CLASS = 4;

	/**
	 * Standard ELF class values stored at e_ident[EI_CLASS]: 1 marks a 32-bit object and 2 a
	 * 64-bit one.
	 */
	private static final int ELFCLASS32 = 1;
	private static final int ELFCLASS64 = 2;

	/**
	 * Reads the e_ident section of an ELF file, whose [EI_CLASS] byte is
	 * ELFCLASS32 or ELFCLASS64. Returns null if it cannot be read in full.
	 */
	private static byte[] readELFHeaderIndentArray(File check_elf_file) {
		if (null != check_elf_file &&
				check_elf_file.exists()) {

			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(check_elf_file);
				byte[] e_indent_arr = new byte[LENGTH_ELF_HEADER_INDENT];
				// A single read may return fewer bytes than requested. Any count other than 16,
				// including -1 for an empty file, falls through to the null return.
				int read_count = fileInputStream.read(e_indent_arr, 0,
						LENGTH_ELF_HEADER_INDENT);

				if (read_count == e_indent_arr.length) {
					return e_indent_arr;
				} else {
					if(LOGENABLE)Log.e("readELFHeaderIndentArray", "Error: e_indent length should be "
							+ LENGTH_ELF_HEADER_INDENT + ", but actual is "
							+ read_count);
				}

			} catch (Throwable e) {
				if(LOGENABLE)Log.e("readELFHeaderIndentArray", "Error:" + e.toString());
			} finally {
				if (null != fileInputStream) {
					try {
						fileInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		return null;
	}

	/**
	 * Length of the ELF e_ident section in bytes.
	 */
	private static final int LENGTH_ELF_HEADER_INDENT = 16;

}
