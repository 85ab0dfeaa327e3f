#!/usr/bin/env bash
# Puts the androidx aars of aars.txt on the classpath (Maven takes no classes from an .aar) and
# builds the resource table and library R classes with Debian's aapt, for Robolectric to load.
set -euo pipefail
cd "$(dirname "$0")"
t=target/aar
[ -f $t/done ] && exit 0
mkdir -p $t target/classes target/test-classes/com/android/tools
items=$(while read -r c s; do IFS=: read -r g a v <<<"$c"
  echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type></artifactItem>"
done < aars.txt)
cat > $t/pom.xml <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>aar</groupId><artifactId>aar</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
<outputDirectory>\${basedir}</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
POM
mvn -q -f $t/pom.xml dependency:copy
pkgs=; res=()
while read -r c s; do IFS=: read -r g a v <<<"$c"
  d=$t/$a-$v; unzip -qo $t/$a-$v.aar -d $d
  out=target/classes; [ "$s" = test ] && out=target/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  if [ -d $d/res ]; then
    # aapt1 takes ids as items only, and API 29 has no android:lStar.
    find $d/res -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    res+=(-S $d/res)
  fi
done < aars.txt
mkdir -p $t/gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -J $t/gen -F $t/resources.apk
rm $t/gen/io/pc7/bestfm/R.java
javac -nowarn -d target/classes $(find $t/gen -name '*.java')
cat > target/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=io.pc7.bestfm
CFG
touch $t/done
