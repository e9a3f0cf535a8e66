#!/usr/bin/env python3
"""Developer aid: recomputes the pom's exclusion list, the first commit's .java files that don't
compile yet. It compiles src/main/java (less the excluded), stubs/ and the generated R with javac,
leaves out each file that has an error, and repeats until the rest compiles. Run
`mvn -q generate-sources` and a Kotlin compile (mvn compile) first; then `build/excludes.py`.
Files named in build/excludes-keep.txt are left out whatever happens (one path a line)."""
import os, re, subprocess, sys, tempfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
src = 'src/main/java/'
if not os.path.exists('target/cp.txt') or os.path.getmtime('pom.xml') > os.path.getmtime('target/cp.txt'):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = open('target/cp.txt').read().strip() + ':target/aar-classes:target/kotlin-classes'
keep = set()
if os.path.exists('build/excludes-keep.txt'):
    keep = {l.strip() for l in open('build/excludes-keep.txt') if l.strip() and not l.startswith('#')}
java = sorted(os.path.relpath(os.path.join(d, f), src) for d, _, fs in os.walk(src) for f in fs if f.endswith('.java'))
extra = [os.path.join(d, f) for root in ('stubs', 'target/generated-sources/r')
         for d, _, fs in os.walk(root) for f in fs if f.endswith('.java')]
tmp = tempfile.mkdtemp(prefix='excludes-')
out = os.path.join(tmp, 'classes')
sources = os.path.join(tmp, 'sources.txt')
excluded = set(keep)
for rnd in range(60):
    files = [src + f for f in java if f not in excluded] + extra
    open(sources, 'w').write('\n'.join(files))
    subprocess.run(['rm', '-rf', out]); os.makedirs(out)
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                        '-implicit:none', '-d', out, '-cp', cp, '@' + sources],
                       capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r'^(\S+\.java):\d+: error:', r.stderr, re.M):
        path = os.path.relpath(m.group(1), base)
        if path.startswith(src):
            bad.add(os.path.relpath(path, src))
        else:
            print('error outside src/main/java:', m.group(0), file=sys.stderr)
    print(f'round {rnd}: {len(bad)} files with errors, {len(excluded)} excluded', file=sys.stderr)
    if r.returncode == 0 or not bad:
        break
    excluded |= bad
subprocess.run(['rm', '-rf', tmp])
pom = open('pom.xml').read()
start = pom.index('<!-- excludes:')
start = pom.index('\n', start) + 1
end = pom.index('              </excludes>', start)
lines = ''.join(f'                <exclude>{f}</exclude>\n' for f in sorted(excluded))
open('pom.xml', 'w').write(pom[:start] + lines + pom[end:])
print(f'{len(java) - len(excluded)} of {len(java)} .java files compile; {len(excluded)} excluded')
