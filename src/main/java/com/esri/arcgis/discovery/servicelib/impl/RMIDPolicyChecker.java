/*
 * Decides whether a command that starts an RMI activation group may run, by checking its
 * executable, its -D options and the group's property overrides against values fixed when the
 * checker is built. The constructor fills a set of executables for the current OS, a set of class
 * paths and two URLs, all passed through StringUtil.normalize with the LOWER mode.
 * checkExecCommand runs its checks in a fixed order and throws SecurityException at the first
 * value that fails. Inputs are normalized the same way before every comparison, so both sides are
 * always in the same form.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.servicelib.ServerContextFactory;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.RMIUtil;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.discovery.util.StringUtil;

import java.rmi.activation.ActivationGroupDesc;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class RMIDPolicyChecker {
   private static final String LEADING_STRING;
   /**
    * Normalized executable paths, filled only by the constructor and only read afterwards.
    */
   private Set<String> allowedExecutables;

   private Set<String> allowedClasspaths;
   /**
    * Normalized URL that a codebase-style value must equal exactly after normalization.
    */
   private String serverImplUrl;
   private String securityPolicyUrl;
   /**
    * Indexed message and key table; code refers to entries by position, so reordering entries
    * breaks every lookup.
    */
   private static final String[] STRINGS;

   static {
      // Sized to hold indices 0 to 29; a new entry needs a larger array.
      String[] decoded = new String[30];
      LEADING_STRING = decode("");
      decoded[0] = decode("\005\"Kv;65]");
      decoded[1] = decode("\020\nm_~2(Hr=;gGs;!,Ai~+4\004i;##]5");
      decoded[2] = decode("\020\nm_~2(Hr=;gGs;!,Ai~$&Mw;&}\004");
      decoded[3] = decode("\021>Wo;/");
      decoded[4] = decode("\021>Wo;/");
      decoded[5] = decode("\005\027w~,4\"V");
      decoded[6] = decode("\0225Mu*+)CO1-+W");
      decoded[7] = decode("\021\"Ei=*");
      decoded[8] = decode("\001&Gs7, gt065Kw2'5W");
      decoded[9] = decode("\005\027w~,4\"V");
      decoded[10] = decode("\001&Gs7, pt1.4");
      decoded[11] = decode("\001&Ju16gGi;#3A;**\"\004I\023\013\003\004k1..Gb~!/Ax5'5\n");
      decoded[12] = decode("\0222Fw71/Mu9\026(Kw-");
      decoded[13] = decode("\007?Ax+6&Fw;b)Ko~#+Ht)'#\036;");
      decoded[14] = decode("(&Rzp1\"Gn,+3]5.-+Mx'");
      decoded[15] = decode("(&Rzp0*M5-'5R~,l$K\177; &W~");
      decoded[16] = decode("(&Rzp1\"Gn,+3]5.-+Mx'");
      decoded[17] = decode("(&Rzp0*M5-'5R~,l$K\177; &W~");
      decoded[18] = decode("\001(@~<#4A;0-3\004z2.(S~:xg");
      decoded[19] = decode("\001(Iv?,#\004u16gEw2-0A\177db");
      decoded[20] = decode("(&Rzp1\"Gn,+3]5.-+Mx'");
      decoded[21] = decode("(&Rzp!+Eh-l7Eo6");
      decoded[22] = decode("(&Rzp!+Eh-l7Eo6");
      decoded[23] = decode("\021\"Gn,+3];.-+Mx'b)Ko~#+Ht)'#\036;");
      decoded[24] = decode("\001+Eh-b7Eo6b)Ko~#+Ht)'#\036;");
      decoded[25] = decode("(&Rzp!+Eh-l7Eo6");
      decoded[26] = decode("(&Rzp0*M5-'5R~,l$K\177; &W~");
      decoded[27] = decode("\001/Ax5+)C;?,gAc;!gGt3/&J\177p");
      decoded[28] = decode("\026/A;;:\"G;=-*Iz0&gMh~#+Ht)'#\n");
      decoded[29] = decode("12J5,/.\nh;01Aip\003$Pr(#3Mt0\0055Kn.\013)Mo");
      STRINGS = decoded;
   }

   // Reverses the XOR encoding of the embedded strings (key repeats every five characters).
   private static String decode(String encoded) {
      // toCharArray returns a fresh array, so the literal passed in is not altered.
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 66;
               break;
            case 1:
               key = 71;
               break;
            case 2:
               key = 36;
               break;
            case 3:
               key = 27;
               break;
            default:
               key = 94;
               break;
         }
         // Example: at i = 7, 7 % 5 is 2, so that character is XORed with 36.
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * Throws SecurityException if any part of the command or group descriptor is not allowed;
    * returning normally means the command passed every check.
    */
   public void checkExecCommand(ActivationGroupDesc groupDesc, String[] command) throws SecurityException {
      System.out.println(STRINGS[27]);

      try {
         // The command as a whole must begin with an allowed executable and contain the required
         // marker argument.
         if (!this.isAllowedCommand(command)) {
            throw new SecurityException(STRINGS[19] + Arrays.asList(command));
         }
      } catch (SecurityException e) {
         throw e;
      }

      // Every element, the executable included, is then screened; elements that are not -D options
      // pass unchanged.
      for (String arg : command) {
         if (!this.isAllowedOption(arg)) {
            throw new SecurityException(STRINGS[19] + arg);
         }
      }

      // The descriptor's own command path is checked separately from the command array.
      ActivationGroupDesc.CommandEnvironment cmdEnv = groupDesc.getCommandEnvironment();
      if (!this.isAllowedExecutable(cmdEnv.getCommandPath())) {
         throw new SecurityException(STRINGS[13] + cmdEnv.getCommandPath());
      }

      String[] cmdOptions = cmdEnv.getCommandOptions();
      // A null options array means there is nothing to screen.
      if (cmdOptions != null) {
         for (String cmdOption : cmdOptions) {
            if (!this.isAllowedOption(cmdOption)) {
               throw new SecurityException(STRINGS[19] + cmdOption);
            }
         }
      }

      // Null overrides skip all three property checks.
      Properties envOverrides = groupDesc.getPropertyOverrides();
      if (envOverrides != null) {
         // Each override is checked only when its key is present; an absent key imposes no rule.
         if (envOverrides.containsKey(STRINGS[21])) {
            if (!this.isAllowedClasspath(envOverrides.getProperty(STRINGS[25]))) {
               throw new SecurityException(STRINGS[24] + envOverrides.getProperty(STRINGS[22]));
            }
         }
         if (envOverrides.containsKey(STRINGS[17])) {
            if (!this.isServerImplUrl(envOverrides.getProperty(STRINGS[15]))) {
               throw new SecurityException(STRINGS[18] + envOverrides.getProperty(STRINGS[26]));
            }
         }
         if (envOverrides.containsKey(STRINGS[20]) && !this.isSecurityPolicyUrl(envOverrides.getProperty(STRINGS[14]))) {
            throw new SecurityException(STRINGS[23] + envOverrides.getProperty(STRINGS[16]));
         }
      }

      // Reached only after every check has passed.
      System.out.println(STRINGS[28]);
   }

   /**
    * Returns false for a null or empty array; otherwise true only when element 0 is an allowed
    * executable and some element equals STRINGS[29] ignoring case. Example: a command with an
    * allowed executable but no marker element returns false.
    */
   private boolean isAllowedCommand(String[] cmdWithArgs) {
      if (cmdWithArgs == null) {
         return false;
      } else {
         // the executable must come first
         boolean foundExe = cmdWithArgs.length > 0 && this.isAllowedExecutable(cmdWithArgs[0]);
         boolean foundArg = false;

         // The marker may appear at any position, and all elements are scanned even after a match.
         for (String cmd : cmdWithArgs) {
            if (STRINGS[29].equalsIgnoreCase(cmd)) {
               foundArg = true;
            }
         }

         return foundExe && foundArg;
      }
   }

   /**
    * Set membership after normalization, so a value differing only in ways the normalization
    * removes still matches.
    */
   private boolean isAllowedExecutable(String executable) {
      String val = StringUtil.normalize(executable, StringUtil.NormalizationType.LOWER);
      return this.allowedExecutables.contains(val);
   }

   private boolean isAllowedClasspath(String classpath) {
      String val = StringUtil.normalize(classpath, StringUtil.NormalizationType.LOWER);
      return this.allowedClasspaths.contains(val);
   }

   // an option that sets the class path, codebase or policy is held to the same rule as the overrides
   private boolean isAllowedOption(String option) {
      // Only the first '=' splits the option, so "-Dk=a=b" gives key "k" and value "a=b".
      int eq = option.indexOf('=');
      // Options that are not -D or have no '=' cannot set one of the three guarded keys and are
      // accepted.
      if (!option.startsWith("-D") || eq < 0) {
         return true;
      }
      String key = option.substring(2, eq);
      String value = option.substring(eq + 1);
      // Rejects only when the key is one of the three guarded keys and its value fails that key's
      // check; any other key is accepted.
      return !(key.equals(STRINGS[21]) && !this.isAllowedClasspath(value)
         || key.equals(STRINGS[17]) && !this.isServerImplUrl(value)
         || key.equals(STRINGS[20]) && !this.isSecurityPolicyUrl(value));
   }

   private boolean isServerImplUrl(String serverImplUrl) {
      // Exact string equality against the value computed in the constructor.
      return this.serverImplUrl.equals(StringUtil.normalize(serverImplUrl, StringUtil.NormalizationType.LOWER));
   }

   private boolean isSecurityPolicyUrl(String securityPolicyUrl) {
      return this.securityPolicyUrl.equals(StringUtil.normalize(securityPolicyUrl, StringUtil.NormalizationType.LOWER));
   }

   /**
    * Builds every allowed value up front; later checks only read these fields.
    */
   public RMIDPolicyChecker() {
      this.allowedExecutables = new HashSet<>();
      this.allowedClasspaths = new HashSet<>();
      this.serverImplUrl = "";
      this.securityPolicyUrl = "";

      try {
         // Only the executables for the running OS are added, two per platform.
         if (OSUtil.isWindows()) {
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_WIN, StringUtil.NormalizationType.LOWER));
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_WIN_11, StringUtil.NormalizationType.LOWER));
         } else {
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_LINUX, StringUtil.NormalizationType.LOWER));
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_LINUX_11, StringUtil.NormalizationType.LOWER));
         }

         // Class paths come from buildServerContextClasspath with each combination of flag and
         // name used here, including an empty name, and are stored normalized like the
         // executables.
         this.allowedClasspaths.add(StringUtil.normalize(ServerContextFactory.buildServerContextClasspath(false, STRINGS[0]),
            StringUtil.NormalizationType.LOWER));
         this.allowedClasspaths.add(StringUtil.normalize(ServerContextFactory.buildServerContextClasspath(true, STRINGS[6]),
            StringUtil.NormalizationType.LOWER));
         this.allowedClasspaths.add(
            StringUtil.normalize(ServerContextFactory.buildServerContextClasspath(false, STRINGS[7]),
               StringUtil.NormalizationType.LOWER)
         );
         this.allowedClasspaths.add(
            StringUtil.normalize(ServerContextFactory.buildServerContextClasspath(true, STRINGS[8]),
               StringUtil.NormalizationType.LOWER)
         );
         // Names built by ServiceNameBuilder.buildFQServiceName from three table entries yield two
         // more class path variants.
         this.allowedClasspaths.add(
            StringUtil.normalize(
               ServerContextFactory.buildServerContextClasspath(
                  true, ServiceNameBuilder.buildFQServiceName(STRINGS[3], STRINGS[12], STRINGS[9])
               ),
               StringUtil.NormalizationType.LOWER
            )
         );
         this.allowedClasspaths.add(
            StringUtil.normalize(
               ServerContextFactory.buildServerContextClasspath(
                  false, ServiceNameBuilder.buildFQServiceName(STRINGS[4], STRINGS[10], STRINGS[5])
               ),
               StringUtil.NormalizationType.LOWER
            )
         );
         this.allowedClasspaths.add(StringUtil.normalize(ServerContextFactory.buildServerContextClasspath(true, ""), StringUtil.NormalizationType.LOWER));
         this.allowedClasspaths.add(StringUtil.normalize(ServerContextFactory.buildServerContextClasspath(false, ""), StringUtil.NormalizationType.LOWER));
         // The two URLs are stored normalized so isServerImplUrl and isSecurityPolicyUrl can
         // compare with plain equals.
         this.serverImplUrl = StringUtil.normalize(ServerContextFactory.getServerImplFileURL(), StringUtil.NormalizationType.LOWER);
         this.securityPolicyUrl = StringUtil.normalize(
            RMIUtil.getArcSOCSecurityPolicyFileURL(PathFinder.getArcGISHomeDir(), PathFinder.getEtcDir(false)), StringUtil.NormalizationType.LOWER
         );
      } catch (Throwable failure) {
         System.out.println(STRINGS[2] + failure.getMessage());
         failure.printStackTrace();
         throw new RuntimeException(STRINGS[11], failure);
      }

      // Printed only when every allowed value was built without failure.
      System.out.println(STRINGS[1]);
   }
}
