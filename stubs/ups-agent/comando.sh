#!/bin/sh
# UPS stand-in: the command that supsj.ini runs for each event; it only says it ran, on a line of
# ups-comandos.log in the working folder.
echo "$(date '+%d/%m/%Y %H:%M:%S') comando $1 executado" >> ups-comandos.log
