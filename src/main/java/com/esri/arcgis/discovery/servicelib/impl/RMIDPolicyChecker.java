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
   private Set<String> allowedExecutables;

   private Set<String> allowedClasspaths;
   private String serverImplUrl;
   private String securityPolicyUrl;
   private static final String[] STRINGS;

   static {
      String[] decoded = new String[30];
      LEADING_STRING = decode("");
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      decoded[3] = decode("");
      decoded[4] = decode("");
      decoded[5] = decode("");
      decoded[6] = decode("");
      decoded[7] = decode("");
      decoded[8] = decode("");
      decoded[9] = decode("");
      decoded[10] = decode("");
      decoded[11] = decode("");
      decoded[12] = decode("");
      decoded[13] = decode("");
      decoded[14] = decode("");
      decoded[15] = decode("");
      decoded[16] = decode("");
      decoded[17] = decode("");
      decoded[18] = decode("");
      decoded[19] = decode("");
      decoded[20] = decode("");
      decoded[21] = decode("");
      decoded[22] = decode("");
      decoded[23] = decode("");
      decoded[24] = decode("");
      decoded[25] = decode("");
      decoded[26] = decode("");
      decoded[27] = decode("");
      decoded[28] = decode("");
      decoded[29] = decode("");
      STRINGS = decoded;
   }

   // Reverses the XOR encoding of the embedded strings (key repeats every five characters).
   private static String decode(String encoded) {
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
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public void checkExecCommand(ActivationGroupDesc groupDesc, String[] envParams) throws SecurityException {
      System.out.println(STRINGS[27]);

      try {
         if (!this.isAllowedCommand(envParams)) {
            throw new SecurityException(STRINGS[19] + Arrays.asList(envParams));
         }
      } catch (SecurityException e) {
         throw e;
      }

      for (String envParam : envParams) {
      }

      ActivationGroupDesc.CommandEnvironment cmdEnv = groupDesc.getCommandEnvironment();
      SecurityException rejection;
      if (!this.isAllowedExecutable(cmdEnv.getCommandPath())) {
         rejection = new SecurityException(STRINGS[13] + cmdEnv.getCommandPath());
         throw rejection;
      }

      String[] cmdOptions = cmdEnv.getCommandOptions();
      if (cmdOptions != null) {
         for (String cmdOption : cmdOptions) {
         }
      }

      Properties envOverrides = groupDesc.getPropertyOverrides();
      if (envOverrides != null) {
         if (envOverrides.containsKey(STRINGS[21])) {
            if (!this.isAllowedClasspath(envOverrides.getProperty(STRINGS[25]))) {
               rejection = new SecurityException(STRINGS[24] + envOverrides.getProperty(STRINGS[22]));
               throw rejection;
            }
         }
         if (envOverrides.containsKey(STRINGS[17])) {
            if (!this.isServerImplUrl(envOverrides.getProperty(STRINGS[15]))) {
               rejection = new SecurityException(STRINGS[18] + envOverrides.getProperty(STRINGS[26]));
               throw rejection;
            }
         }
         if (envOverrides.containsKey(STRINGS[20]) && !this.isSecurityPolicyUrl(envOverrides.getProperty(STRINGS[14]))) {
            rejection = new SecurityException(STRINGS[23] + envOverrides.getProperty(STRINGS[16]));
            throw rejection;
         }
      }

      System.out.println(STRINGS[28]);
   }

   private boolean isAllowedCommand(String[] cmdWithArgs) {
      if (cmdWithArgs == null) {
         return false;
      } else {
         boolean foundExe = false;
         boolean foundArg = false;

         for (String cmd : cmdWithArgs) {
            if (this.isAllowedExecutable(cmd)) {
               foundExe = true;
            }

            if (STRINGS[29].equalsIgnoreCase(cmd)) {
               foundArg = true;
            }
         }

         return foundExe && foundArg;
      }
   }

   private boolean isAllowedExecutable(String executable) {
      String val = StringUtil.normalize(executable, StringUtil.NormalizationType.LOWER);
      return this.allowedExecutables.contains(val);
   }

   private boolean isAllowedClasspath(String classpath) {
      String val = StringUtil.normalize(classpath, StringUtil.NormalizationType.LOWER);
      return this.allowedClasspaths.contains(val);
   }

   private boolean isServerImplUrl(String serverImplUrl) {
      return this.serverImplUrl.equals(serverImplUrl);
   }

   private boolean isSecurityPolicyUrl(String securityPolicyUrl) {
      return this.securityPolicyUrl.equals(securityPolicyUrl);
   }

   public RMIDPolicyChecker() {
      this.allowedExecutables = new HashSet<>();
      this.allowedClasspaths = new HashSet<>();
      this.serverImplUrl = "";
      this.securityPolicyUrl = "";

      try {
         if (OSUtil.isWindows()) {
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_WIN, StringUtil.NormalizationType.LOWER));
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_WIN_11, StringUtil.NormalizationType.LOWER));
         } else {
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_LINUX, StringUtil.NormalizationType.LOWER));
            this.allowedExecutables.add(StringUtil.normalize(ServerContextFactory.ARCSOC_EXE_LINUX_11, StringUtil.NormalizationType.LOWER));
         }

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
         this.serverImplUrl = StringUtil.normalize(ServerContextFactory.getServerImplFileURL(), StringUtil.NormalizationType.LOWER);
         this.securityPolicyUrl = StringUtil.normalize(
            RMIUtil.getArcSOCSecurityPolicyFileURL(PathFinder.getArcGISHomeDir(), PathFinder.getEtcDir(false)), StringUtil.NormalizationType.LOWER
         );
      } catch (Throwable failure) {
         System.out.println(STRINGS[2] + failure.getMessage());
         failure.printStackTrace();
         throw new RuntimeException(STRINGS[11], failure);
      }

      System.out.println(STRINGS[1]);
   }
}
