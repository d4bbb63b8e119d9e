#!/usr/bin/env bash
# Starts the demo as its host would: ./demo.sh [Class.method [args...]]...
# e.g. ./demo.sh SqUtil.Init RiverSDKDemoActivity.AutoLogin Test.TestFun a
set -e
cd "$(dirname "$0")"
mkdir -p target
printf '%s\n' "$@" > target/demo.args
mvn -q -B test -Dtest=DemoHost -Dsurefire.failIfNoSpecifiedTests=false
