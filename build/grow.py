#!/usr/bin/env python3
"""Writes build/excluded.txt: the files of src/main/java that don't compile yet.
Starts from every file, compiles Kotlin (with the Java sources for symbols) and then Java, takes out
each file with an error and compiles again until both compile. Needs one `mvn -q compile` first.
Files that stay out for good are listed in build/keep-out.txt."""
import os, re, shutil, subprocess, sys

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
SRC = os.path.join(BASE, "src/main/java")
STUBS = os.path.join(BASE, "stubs/java")
W = "/tmp/grow"
M2 = os.path.expanduser("~/.m2/repository")
KV = "2.2.21"
# build/keep-out.txt: files that stay out for good (README)
ALWAYS_OUT = {l.strip() for l in open(os.path.join(BASE, "build/keep-out.txt")) if l.strip() and not l.startswith("#")}

def jars():
    libs = [p for p in open(os.path.join(T, "classpath.txt")).read().strip().split(":") if not p.endswith(".aar")]
    aall = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(M2, "org/robolectric/android-all/15-robolectric-14663667-2")) for f in fs if f.endswith(".jar")]
    return aall[:1] + libs + [os.path.join(T, "classes")]

def kc():
    j = lambda g, a, v: f"{M2}/{g}/{a}/{v}/{a}-{v}.jar"
    trove = [os.path.join(d, f) for d, _, fs in os.walk(f"{M2}/org/jetbrains/intellij/deps/trove4j") for f in fs if f.endswith(".jar")]
    return ":".join([j("org/jetbrains/kotlin", "kotlin-compiler-embeddable", KV), j("org/jetbrains/kotlin", "kotlin-stdlib", KV),
                     j("org/jetbrains/kotlin", "kotlin-script-runtime", KV), j("org/jetbrains/kotlin", "kotlin-reflect", "1.6.10"),
                     j("org/jetbrains/kotlin", "kotlin-daemon-embeddable", KV), j("org/jetbrains/kotlinx", "kotlinx-coroutines-core-jvm", "1.8.0"), j("org/jetbrains", "annotations", "13.0")] + trove[:1])

def listing(root):
    out = {}
    if os.path.isdir(root):
        for d, _, fs in os.walk(root):
            for f in fs:
                if f.endswith((".java", ".kt")):
                    p = os.path.join(d, f)
                    out[os.path.relpath(p, root)] = p
    return out

def tree(files):
    d = os.path.join(W, "src")
    shutil.rmtree(d, ignore_errors=True)
    for rel, p in files.items():
        q = os.path.join(d, rel)
        os.makedirs(os.path.dirname(q), exist_ok=True)
        os.symlink(p, q)
    return d

def bad(log, src_dir):
    out = set()
    for m in re.finditer(r"^(\S+?\.(?:kt|java)):\d+(?::\d+)?: error:", log, re.M):
        p = m.group(1)
        p = os.path.relpath(os.path.abspath(os.path.join(W, p)) if not os.path.isabs(p) else p, src_dir)
        out.add(p)
    return out

DECL = re.compile(r"^(?:(?:public|private|protected|internal|abstract|final|open|sealed|data|enum|annotation|inner|static|value|fun)\s+)*(?:class|interface|object|enum\s+class|@interface|typealias)\s+([A-Z]\w*)", re.M)
PKG = re.compile(r"^\s*package\s+([\w.]+)", re.M)
IMP = re.compile(r"^\s*import\s+(?:static\s+)?([\w.]+)(\.\*)?", re.M)
WORD = re.compile(r"\b[A-Z]\w*\b")

def graph(files):
    """users[f] = files that name a top-level type that f declares (same package, imported, or by package star)."""
    info, by_name = {}, {}
    for rel, p in files.items():
        try:
            text = open(p, encoding="utf-8", errors="replace").read()
        except OSError:
            continue
        m = PKG.search(text)
        pkg = m.group(1) if m else ""
        decl = set(DECL.findall(text))
        imps = IMP.findall(text)
        info[rel] = (pkg, set(WORD.findall(text)), {i for i, star in imps if not star}, {i for i, star in imps if star})
        for n in decl:
            by_name.setdefault(n, set()).add(rel)
    users = {}
    for rel, (pkg, words, imps, stars) in info.items():
        for w in words:
            for d in by_name.get(w, ()):
                if d == rel:
                    continue
                dpkg = info[d][0]
                if dpkg == pkg or f"{dpkg}.{w}" in imps or dpkg in stars:
                    users.setdefault(d, set()).add(rel)
    return users

def drop(files, bad_files, users):
    todo, n = list(bad_files), 0
    while todo:
        f = todo.pop()
        if files.pop(f, None) is not None:
            n += 1
            todo.extend(users.get(f, ()))
    return n

def main():
    os.makedirs(W, exist_ok=True)
    subprocess.run(["bash", os.path.join(BASE, "build/r.sh"), BASE, T, os.path.join(W, "r")], check=True, stdout=subprocess.DEVNULL)
    own = listing(SRC)
    stubs = listing(STUBS)
    files = {k: v for k, v in own.items() if k not in ALWAYS_OUT}
    files.update(stubs)
    cp = ":".join(jars())
    users = graph(files)
    r_java = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(W, "r")) for f in fs if f.endswith(".java")]
    while True:
        src = tree(files)
        kt = [os.path.join(src, k) for k in files if k.endswith(".kt")]
        jv = [os.path.join(src, k) for k in files if k.endswith(".java")]
        shutil.rmtree(os.path.join(W, "kotlin"), ignore_errors=True)
        k = subprocess.run(["java", "-Xmx6g", "-Xss8m", "-cp", kc(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib", "-no-reflect",
                            "-jvm-target", "17", "-nowarn", "-Xjvm-default=all-compatibility", "-Xnullability-annotations=@android.annotation:ignore", "-opt-in=kotlin.time.ExperimentalTime", "-api-version=2.0", f"-Xplugin={M2}/org/jetbrains/kotlin/kotlin-parcelize-compiler/{KV}/kotlin-parcelize-compiler-{KV}.jar", "-cp", cp, "-d", os.path.join(W, "kotlin")]
                           + kt + jv + r_java, cwd=W, capture_output=True, text=True)
        kb = bad(k.stdout + k.stderr, src)
        if k.returncode != 0:
            if not kb:
                sys.exit("kotlinc failed without file errors:\n" + (k.stdout + k.stderr)[-3000:])
            print(f"kotlin: {len(kb)} files with errors, {drop(files, kb, users)} out with their users", flush=True)
            continue
        open(os.path.join(W, "java.txt"), "w").write("\n".join(jv + r_java))
        shutil.rmtree(os.path.join(W, "java"), ignore_errors=True)
        j = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-proc:none", "-encoding", "UTF-8", "-d", os.path.join(W, "java"),
                            "-cp", cp + ":" + os.path.join(W, "kotlin"), "@" + os.path.join(W, "java.txt")], cwd=W, capture_output=True, text=True)
        jb = bad(j.stdout + j.stderr, src)
        if j.returncode != 0:
            if not jb:
                sys.exit("javac failed without file errors:\n" + (j.stdout + j.stderr)[-3000:])
            print(f"java: {len(jb)} files with errors, {drop(files, jb, users)} out with their users", flush=True)
            continue
        break
    out = sorted(k for k in own if k not in files)
    with open(os.path.join(BASE, "build/excluded.txt"), "w") as f:
        f.write("# Files of src/main/java that are not in the build yet (one path a line, from src/main/java/); made by build/grow.py\n")
        f.write("".join(p + "\n" for p in out))
    print(f"in the build: {len(own) - len(out)} of {len(own)} files; out: {len(out)}")
    bad_stubs = sorted(k for k in stubs if k not in files)
    if bad_stubs:
        print("stubs/java files that don't compile (the build takes every stub: mend them):", *bad_stubs, sep="\n  ")

main()
