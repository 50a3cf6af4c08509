#!/usr/bin/env python3
"""Pins every resource that src/main/res defines to the number R.java gives it, then packs
the resources with aapt into target/res.apk (Robolectric reads it; R.java stays as committed)."""
import os, re, subprocess, sys
import xml.etree.ElementTree as ET

R_JAVA = "src/main/java/com/valnenix/lingjie/R.java"
RES = "src/main/res"
GEN = "target/gen-res"

def r_entries():
    entries, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(-?\w+);", line)
        if m and kind != "styleable":
            entries.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)
    return entries

def defined():
    found = {}
    def add(kind, name):
        found.setdefault(kind, {})[name.replace(".", "_")] = name
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for f in sorted(os.listdir(path)):
            if kind != "values":
                add(kind, f.split(".")[0])
                continue
            for el in ET.parse(os.path.join(path, f)).getroot().iter():
                tag, name = el.tag, el.get("name")
                if not name or tag in ("resources", "enum", "flag"):
                    continue
                if tag == "item":
                    tag = el.get("type") or "item"
                if tag in ("string-array", "integer-array"):
                    tag = "array"
                if tag == "declare-styleable" or name.startswith("android:"):
                    continue
                add(tag, name)
    return found

def main():
    entries, have = r_entries(), defined()
    os.makedirs(GEN + "/values", exist_ok=True)
    public, ids = [], []
    for kind, names in entries.items():
        for rname, num in names.items():
            if kind == "id":
                ids.append('  <item type="id" name="%s"/>' % rname)
                public.append('  <public type="id" name="%s" id="0x%08x"/>' % (rname, num))
            elif rname in have.get(kind, {}):
                public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, have[kind][rname], num))
    with open(GEN + "/values/public.xml", "w", encoding="utf-8") as out:
        out.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    with open(GEN + "/values/ids.xml", "w", encoding="utf-8") as out:
        out.write("<resources>\n%s\n</resources>\n" % "\n".join(ids))
    subprocess.check_call(["aapt", "package", "-f", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                           "-S", GEN, "-S", RES, "-I", "/usr/share/android-framework-res/framework-res.apk",
                           "-F", "target/res.apk"])

if __name__ == "__main__":
    sys.exit(main())
