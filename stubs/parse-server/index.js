// Local backend for the DalriNix Android app: the real Parse Server on PostgreSQL,
// served by express on http://localhost:1337/parse. Started and stopped by start.sh / stop.sh.
const fs = require('fs');
const path = require('path');

// The files adapter and Parse Server's logs use paths relative to the working folder:
// keep both under run/ (files in run/files, logs in run/logs). Parse Server opens its log
// folder as soon as it is loaded, so change folder before requiring it.
const RUN = path.join(__dirname, 'run');
fs.mkdirSync(RUN, { recursive: true });
process.chdir(RUN);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const MASTER_KEY = 'dalrinix-master-key';

async function main() {
  const server = new ParseServer({
    appId: 'dalrinix',
    clientKey: 'dalrinix-client-key',
    masterKey: MASTER_KEY,
    databaseURI: 'postgres://postgres@127.0.0.1:5433/parse',
    serverURL: 'http://localhost:1337/parse',
    publicServerURL: 'http://localhost:1337/parse',
    appName: 'DalriNix',
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
    filesAdapter: new FSFilesAdapter(),
    emailAdapter: require('./email-adapter'),
    push: { adapter: new (require('./push-adapter'))() },
  });
  await server.start();

  const app = express();
  // The app sends pushes from the client (ParsePush), as the hosted Parse service allowed;
  // Parse Server requires the master key for /push, so add it here.
  app.use('/parse/push', express.json({ type: '*/*' }), (req, res, next) => {
    req.headers['x-parse-master-key'] = MASTER_KEY;
    // The hosted service also reached Android devices without a GCM token; Parse Server only
    // pushes to installations with a deviceToken unless the query names deviceToken itself.
    const where = req.body && req.body.where;
    if (where && typeof where === 'object' && !('deviceToken' in where)) {
      where.deviceToken = { $ne: '' };
    }
    next();
  });
  app.use('/parse', server.app);
  app.listen(1337, () => console.log('DalriNix Parse Server on http://localhost:1337/parse'));
}

main().catch(err => {
  console.error(err);
  process.exit(1);
});
