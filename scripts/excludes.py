#!/usr/bin/env python3
"""Finds which of the first commit's files under src/main/java compile, and writes the rest into
the pom's compiler excludes (between EXCLUDES-BEGIN and EXCLUDES-END). Files that are not from the
first commit (stubs/sdk, new classes) must compile: their errors are printed and the script exits 1.
Run after `mvn -q generate-sources` once: python3 scripts/excludes.py [--dry]
--dry: only report (what compiles, and the errors of files that must compile); the pom stays as it is."""
import glob, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
first_files = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'],
                                 capture_output=True, text=True).stdout.split())
dry = '--dry' in sys.argv
cp_file = os.path.join(tempfile.gettempdir(), 'live-cp.txt')
if not os.path.exists(cp_file) or os.path.getmtime(cp_file) < os.path.getmtime('pom.xml'):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file], check=True)
if not glob.glob('target/aars/*.aar'):
    subprocess.run(['mvn', '-q', '-B', 'initialize'], check=True)
r_dir = tempfile.mkdtemp()
subprocess.run(['bash', 'scripts/android-resources.sh'], env=dict(os.environ, R_DIR=r_dir), check=True,
               stdout=subprocess.DEVNULL)
cp = open(cp_file).read().strip().split(':') + glob.glob('target/aar-res/*/classes.jar')
cp = ':'.join(p for p in cp if not p.endswith('.aar'))
srcs = sorted(glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/sdk/**/*.java', recursive=True)
              + glob.glob(r_dir + '/**/*.java', recursive=True))
out = tempfile.mkdtemp()
excluded = set()
new_errors = {}
while True:
    files = [f for f in srcs if f not in excluded]
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xmaxerrs', '100000',
                        '-proc:none', '-cp', cp, '-d', out] + files, capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r'^(\S+\.java):\d+: error.*(?:\n(?!\S+\.java:\d+: ).*)*', r.stderr, re.M):
        p = os.path.relpath(m.group(1), ROOT)
        bad.add(p)
        if p not in first_files:
            new_errors.setdefault(p, []).append(m.group(0))
    if not bad:
        break
    excluded |= bad
    print('excluding %d more (%d in all)' % (len(bad), len(excluded)), file=sys.stderr)
if new_errors:
    for p in sorted(new_errors):
        print('\n'.join(new_errors[p][:30]))
    print('files that must compile have errors (the pom is left as it is):', *sorted(new_errors), sep='\n  ')
    sys.exit(1)
if dry:
    print('%d of %d first-commit files compile' % (len(first_files) - len(excluded), len(first_files)))
    sys.exit(0)
rel = sorted(p[len('src/main/java/'):] for p in excluded)
pom = open('pom.xml').read()
block = ''.join('            <exclude>%s</exclude>\n' % p for p in rel)
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + block + m.group(2).lstrip('\n'), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('%d of %d first-commit files compile; %d excluded' % (len(first_files) - len(rel), len(first_files), len(rel)))
